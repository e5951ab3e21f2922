package com.ralvivia.common.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map geometry.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /** The compass bearing, in degrees from north (-180..180], from one point to the other; NaN when they are the same point. */
    public static Float computeHeading(LatLng from, LatLng to) {
        if (from.latitude == to.latitude && from.longitude == to.longitude) {
            return Float.NaN;
        }
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.atan2(Math.sin(dLng) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng));
        return (float) Math.toDegrees(heading);
    }
}
