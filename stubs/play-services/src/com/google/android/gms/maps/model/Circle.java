/*
 * Stand-in for the Play services maps API, which has no Play services or map renderer to run on
 * under Robolectric: the members that the app calls. The map is drawn as text: its centre and its
 * markers.
 */
package com.google.android.gms.maps.model;

import java.util.Locale;

/** A circle on the map, e.g. a geofence's area; its changes redraw the map. */
public final class Circle {
    private final Runnable onChange;
    private LatLng center;
    private double radius;
    private boolean removed;

    /** Made by GoogleMap.addCircle, which passes its redraw. */
    public Circle(CircleOptions options, Runnable onChange) {
        this.onChange = onChange;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        onChange.run();
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "circle %.6f,%.6f radius %.0f m", center.latitude, center.longitude, radius);
    }
}
