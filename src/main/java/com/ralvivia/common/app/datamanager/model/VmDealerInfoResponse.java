package com.ralvivia.common.app.datamanager.model;

/**
 * The owner's dealer, as the backend gives it: the dealer that services the vehicles.
 */
public class VmDealerInfoResponse {
    private DealerInfo dealerInfo;

    public DealerInfo getDealerInfo() {
        return dealerInfo;
    }

    public static class DealerInfo {
        private ServicingDealer servicingDealer;

        public ServicingDealer getServicingDealer() {
            return servicingDealer;
        }
    }

    public static class ServicingDealer {
        private String dealerNumber;

        public String getDealerNumber() {
            return dealerNumber;
        }
    }
}
