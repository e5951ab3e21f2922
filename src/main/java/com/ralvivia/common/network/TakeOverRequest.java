package com.ralvivia.common.network;

/**
 * A step of a vehicle's ownership takeover: the VIN, and for the PIN step the PIN and the
 * authorization code that accepting the terms gave. Unset fields are not sent.
 */
public class TakeOverRequest {
    private final String vin;
    private final String pin;
    private final String authCode;

    public TakeOverRequest(String vin, String pin, String authCode) {
        this.vin = vin;
        this.pin = pin;
        this.authCode = authCode;
    }
}
