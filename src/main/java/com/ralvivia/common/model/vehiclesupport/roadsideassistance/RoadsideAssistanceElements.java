/*
 * Wraps an array of RoadsideAssistance contacts, with a getter, a setter and a log-friendly
 * toString.
 */
package com.ralvivia.common.model.vehiclesupport.roadsideassistance;

import java.util.Arrays;

public class RoadsideAssistanceElements {
    private RoadsideAssistance[] contactElements;

    public RoadsideAssistance[] getContactElements() {
        return contactElements;
    }

    public void setContactElements(RoadsideAssistance[] contactElements) {
        this.contactElements = contactElements;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and otherwise calls each contact's
        // toString.
        return "ClassPojo [contactElements = " + Arrays.toString(contactElements) + "]";
    }
}
