package com.ralvivia.common.app.datamanager.model;

/**
 * What the vehicle last reported to the dashboard: its odometer.
 */
public class VmRemoteDashBoardResponse {
    private OdoMeter odoMeter;

    public OdoMeter getOdoMeter() {
        return odoMeter;
    }

    public static class OdoMeter {
        private String odoMeterValue;

        public String getOdoMeterValue() {
            return odoMeterValue;
        }
    }
}
