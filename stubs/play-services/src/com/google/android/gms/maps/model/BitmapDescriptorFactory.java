/*
 * Stand-in for the Play services maps API, which has no Play services or map renderer to run on
 * under Robolectric: the members that the app calls. The map is drawn as text: its centre and its
 * markers.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
