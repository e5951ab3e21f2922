package maps;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.view.WindowManager;

/**
 * Helpers of the map screen.
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Lays the map screen out above the soft keyboard; the flag asks for full screen. */
    public static void setupWindow(Activity activity, boolean fullScreen) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** No fix, or the 0,0 that a provider reports before it has one. */
    public static boolean isInvalidLocation(Location location) {
        return location == null || (location.getLatitude() == 0 && location.getLongitude() == 0);
    }
}
