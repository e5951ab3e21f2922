package com.ralvivia.common.network;

/**
 * The PIN to put on file for a vehicle.
 */
public class PinRequest {
    private final String vin;
    private final String pin;

    public PinRequest(String vin, String pin) {
        this.vin = vin;
        this.pin = pin;
    }
}
