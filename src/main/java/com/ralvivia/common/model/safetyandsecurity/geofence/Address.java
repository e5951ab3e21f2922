package com.ralvivia.common.model.safetyandsecurity.geofence;

/**
 * The postal address of a geofence's centre, as sent with it.
 */
public class Address {
    private String street;
    private String subRegion;
    private String addressLine2;
    private String city;
    private String country;
    private String postalCode;

    public void setStreet(String street) {
        this.street = street;
    }

    public void setSubRegion(String subRegion) {
        this.subRegion = subRegion;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
