/*
 * Stand-in for the Play services maps API, which has no Play services or map renderer to run on
 * under Robolectric: the members that the app calls. The map is drawn as text: its centre and its
 * markers.
 */
package com.google.android.gms.maps.model;

import java.util.Locale;

/** A pin on the map; its changes redraw the map. */
public final class Marker {
    private final Runnable onChange;
    private LatLng position;
    private String title;
    private float rotation;
    private boolean removed;

    /** Made by GoogleMap.addMarker, which passes its redraw. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        position = options.position;
        title = options.title;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public void setAnchor(float u, float v) {
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getTitle() {
        return title;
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
        return String.format(Locale.US, "marker %s%.6f,%.6f heading %.0f", title == null ? "" : title + " ",
                position.latitude, position.longitude, rotation);
    }
}
