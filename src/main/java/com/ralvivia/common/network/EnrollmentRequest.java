package com.ralvivia.common.network;

/**
 * A step of a vehicle's enrollment: the VIN, and for the checks against the vehicle's sales record
 * the owner's e-mail and ZIP or postal code, for the activation the new PIN, and for a dealer's
 * enrollment its link's token. Unset fields are not sent.
 */
public class EnrollmentRequest {
    private final String vin;
    private String email;
    private String zip;
    private String pin;
    private String token;

    public EnrollmentRequest(String vin) {
        this.vin = vin;
    }

    public EnrollmentRequest(String vin, String email, String zip, String pin) {
        this(vin);
        this.email = email;
        this.zip = zip;
        this.pin = pin;
    }

    /** The same step for the enrollment link with this token. */
    public EnrollmentRequest withToken(String token) {
        this.token = token;
        return this;
    }
}
