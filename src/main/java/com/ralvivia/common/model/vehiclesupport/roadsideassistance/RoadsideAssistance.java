/*
 * Plain holder for one roadside-assistance contact: a message, a phone number and a feature ID,
 * all strings whose setters accept any value, null included.
 */
package com.ralvivia.common.model.vehiclesupport.roadsideassistance;

public class RoadsideAssistance {
    private String message;

    private String number;

    private String FeatureID;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFeatureID() {
        return FeatureID;
    }

    public void setFeatureID(String FeatureID) {
        this.FeatureID = FeatureID;
    }

    @Override
    public String toString() {
        // String concatenation prints a missing field as the word null, e.g. "number = null".
        return "ClassPojo [message = " + message + ", number = " + number + ", FeatureID = " + FeatureID + "]";
    }
}
