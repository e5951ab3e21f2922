package com.ralvivia.common.app;

import analytics.AnalyticsTracker;

/**
 * Records, with the analytics stand-in, the end of a call that a screen started for a vehicle.
 */
public class CallStateTracker {

    public void onCallEnded(String vin) {
        AnalyticsTracker.getInstance().trackEvent("call ended", vin);
    }
}
