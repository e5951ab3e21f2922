/*
 * Holds a place to send to the car's navigation, fixed at construction and read through getters.
 * Its position is a pair of doubles, unlike VmPOusModel, whose string coordinates must be parsed
 * first.
 */
package com.ralvivia.common.model.map;

/** A place to send to the car's navigation: its name, position and address. */
public class SendToCarPlace {
    private final String name;
    private final double latitude;
    private final double longitude;
    private final String address;

    public SendToCarPlace(String name, double latitude, double longitude, String address) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
