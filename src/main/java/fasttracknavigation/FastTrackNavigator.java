package fasttracknavigation;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;

/**
 * Leaves a finished fast-track set-up for the dashboard.
 */
public final class FastTrackNavigator {

    private FastTrackNavigator() {
    }

    public static void returnFromSetUpCompletion(Activity activity) {
        activity.startActivity(new Intent(activity, DashBoardActivity.class));
        activity.finishAffinity();
    }
}
