/*
 * Stand-in for the Play services maps API, which has no Play services or map renderer to run on
 * under Robolectric: the members that the app calls. The map is drawn as text: its centre and its
 * markers.
 */
package com.google.android.gms.maps.model;

/** What a circle on the map is drawn with: its centre and radius in metres. */
public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** The text map has no colours or strokes. */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
