package com.ralvivia.common.network;

/**
 * An opt-in or opt-out of a subscription program, confirmed with the vehicle's PIN.
 */
public class SubscriptionChangeRequest {
    private final String vin;
    private final String pin;
    private final String program;
    private final String action;

    public SubscriptionChangeRequest(String vin, String pin, String program, String action) {
        this.vin = vin;
        this.pin = pin;
        this.program = program;
        this.action = action;
    }
}
