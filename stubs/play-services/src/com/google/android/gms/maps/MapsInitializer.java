/*
 * Stand-in for the Play services maps API, which has no Play services or map renderer to run on
 * under Robolectric: the members that the app calls. The map is drawn as text: its centre and its
 * markers.
 */
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to load: the text map needs no renderer. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
