/*
 * Carries one request to set the vehicle's preferred charge times. Every value is fixed in the
 * constructor, and only the on/off switch can be read back.
 */
package com.ralvivia.common.model.chargeschedule.preferredchargetimes;

/**
 * The vehicle's preferred charge times: on or off, and for weekdays and for weekends either all
 * day or a start and end time (HH:mm).
 */
public class SetPreferredChargeTimesRequest {
    private final String vin;
    private final boolean preferredChargingTimes;
    private final boolean weekdayAllDay;
    private final String weekdayStartTime;
    private final String weekdayEndTime;
    private final boolean weekendAllDay;
    private final String weekendStartTime;
    private final String weekendEndTime;

    /**
     * Arguments come in the order vin, switch, then the weekday flag, start and end, then the
     * weekend flag, start and end. Both groups have the same types, so passing weekend values in
     * the weekday slots still compiles.
     */
    public SetPreferredChargeTimesRequest(String vin, boolean preferredChargingTimes, boolean weekdayAllDay,
                                          String weekdayStartTime, String weekdayEndTime, boolean weekendAllDay,
                                          String weekendStartTime, String weekendEndTime) {
        this.vin = vin;
        this.preferredChargingTimes = preferredChargingTimes;
        // Per the class comment, each day group is either all day or bounded by its start and end
        // times in HH:mm.
        this.weekdayAllDay = weekdayAllDay;
        this.weekdayStartTime = weekdayStartTime;
        this.weekdayEndTime = weekdayEndTime;
        this.weekendAllDay = weekendAllDay;
        this.weekendStartTime = weekendStartTime;
        this.weekendEndTime = weekendEndTime;
    }

    public boolean isPreferredChargingTimes() {
        return preferredChargingTimes;
    }
}
