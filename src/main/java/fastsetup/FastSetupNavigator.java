package fastsetup;

import android.app.Activity;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import app.navigation.AppNavigator;
import fasttrackcontract.CreatePinView;

/**
 * The end of a set-up: the vehicle is enrolled. A fast-track host shows its completion screen;
 * elsewhere an alert says so, and OK returns to the dashboard.
 */
public final class FastSetupNavigator {

    private FastSetupNavigator() {
    }

    public static void showCompletion(Activity activity) {
        if (activity instanceof CreatePinView) {
            ((CreatePinView) activity).showSetUpCompletion(activity.getString(R.string.enrollment_complete_message));
            return;
        }
        AppUtils.showAlertDialogWithListener(activity, activity.getString(R.string.enrollment_complete_title),
                activity.getString(R.string.enrollment_complete_message), (dialog, which) -> {
                    AppNavigator.openDashboard(activity);
                    activity.finishAffinity();
                });
    }
}
