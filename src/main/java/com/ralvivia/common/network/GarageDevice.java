package com.ralvivia.common.network;

/**
 * A garage door or gate paired with the vehicle's garage door opener, "OPEN" or "CLOSED".
 */
public class GarageDevice {
    private String name;
    private String state;

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
