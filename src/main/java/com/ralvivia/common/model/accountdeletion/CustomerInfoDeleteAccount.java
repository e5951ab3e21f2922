/*
 * Collects the sending owner's names, two email addresses and country through setters only. There
 * are no getters, so the values leave only through whatever serializes the enclosing mobile_info.
 */
package com.ralvivia.common.model.accountdeletion;

/**
 * The owner who sends a web form: part of the form's mobile_info.
 */
public class CustomerInfoDeleteAccount {
    private String firstname;
    private String lastname;
    private String email;
    /**
     * A second email address, kept apart from email.
     */
    private String hondaLinkEmail;
    private String country;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHondaLinkEmail(String hondaLinkEmail) {
        this.hondaLinkEmail = hondaLinkEmail;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
