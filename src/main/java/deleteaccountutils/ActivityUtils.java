package deleteaccountutils;

import android.app.Activity;

import com.ralvivia.common.utils.AppUtils;

/**
 * Closing a screen of the account section.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Hides the keyboard and finishes the screen. */
    public static void closeScreen(Activity activity) {
        AppUtils.hideKeyboard(activity);
        activity.finish();
    }
}
