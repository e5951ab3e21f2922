package com.ralvivia.common.app.datamanager.model;

/**
 * Where the vehicle last reported itself: its position (empty when it has not reported one), its
 * ignition and its speed.
 */
public class VmFindMyCar {
    private String latitude;
    private String longitude;
    private String ignition;
    private int vehicleSpeed;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /** ignitionOn or ignitionOff. */
    public String getIgnition() {
        return ignition;
    }

    /** km/h. */
    public int getVehicleSpeed() {
        return vehicleSpeed;
    }
}
