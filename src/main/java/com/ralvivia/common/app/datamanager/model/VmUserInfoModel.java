/*
 * A read-only holder with no setters, so each getter returns null until the fields are filled from
 * the account data.
 */
package com.ralvivia.common.app.datamanager.model;

/**
 * The signed-in owner, as the backend's account gives it.
 */
public class VmUserInfoModel {
    private String firstName;
    private String lastName;
    private String countryCode;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * HondaApplication.getUserEmail returns this for the signed-in owner.
     */
    public String getEmail() {
        return email;
    }
}
