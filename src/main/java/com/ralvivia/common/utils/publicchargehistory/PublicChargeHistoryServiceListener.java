package com.ralvivia.common.utils.publicchargehistory;

import com.ralvivia.common.model.publicchargehistory.response.CUXPublicChargeHistoryResponseBody;

/**
 * This interface defines callback methods for communicating the results
 * of a public charging history request back to the requester.
 */
public interface PublicChargeHistoryServiceListener {

    /**
     * Called when the public charging history has been retrieved.
     *
     * @param vin              The VIN associated with the request.
     * @param responseBody     The response body containing the charging history data.
     */
    void onSuccess(String vin, CUXPublicChargeHistoryResponseBody responseBody);

    /**
     * Called when the request fails.
     *
     * @param vin           The VIN associated with the request.
     * @param message A description of the failure.
     */
    void onFailure(String vin, String message);
}
