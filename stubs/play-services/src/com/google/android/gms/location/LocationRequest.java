/*
 * Stand-in for the Play services location API, which has no Play services to run on under
 * Robolectric: the members that the app calls, over Android's LocationManager.
 */
package com.google.android.gms.location;

/** How often location updates are wanted. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
