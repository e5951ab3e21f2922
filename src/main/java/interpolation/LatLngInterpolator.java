package interpolation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Positions between two points, for a marker that moves from one to the other.
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /** Along a straight line, taking the short way across the 180th meridian. */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = a.longitude + lngDelta * fraction;
            if (lng > 180) {
                lng -= 360;
            } else if (lng < -180) {
                lng += 360;
            }
            return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction, lng);
        }
    }
}
