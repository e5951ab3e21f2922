package fasttracknavigation;

import android.app.Activity;

import app.navigation.AppNavigator;


/**
 * Leaves a finished fast-track set-up for the dashboard.
 */
public final class FastTrackNavigator {

    private FastTrackNavigator() {
    }

    public static void returnFromSetUpCompletion(Activity activity) {
        AppNavigator.openDashboard(activity);
        activity.finishAffinity();
    }
}
