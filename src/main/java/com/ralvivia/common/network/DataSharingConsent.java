package com.ralvivia.common.network;

/**
 * Whether the owner consents to sharing a vehicle's data, as the backend keeps it.
 */
public class DataSharingConsent {
    private final String vin;
    private final boolean consent;

    public DataSharingConsent(String vin, boolean consent) {
        this.vin = vin;
        this.consent = consent;
    }

    public boolean isConsent() {
        return consent;
    }
}
