package com.ralvivia.common.callbacks.events;

/**
 * EventBus event that moves the ownership takeover to a step: "1" (the terms), "2" (create the
 * PIN, with the VIN and the authorization code), "complete" or "expired".
 */
public class TakeOverLaunchStepEvent {
    private final String step;
    private final String vin;
    private final String authCode;

    public TakeOverLaunchStepEvent(String step, String vin, String authCode) {
        this.step = step;
        this.vin = vin;
        this.authCode = authCode;
    }

    public String getStep() {
        return step;
    }

    public String getVin() {
        return vin;
    }

    public String getAuthCode() {
        return authCode;
    }
}
