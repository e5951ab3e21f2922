/*
 * Static helpers that send the user to this app's system settings, with a fallback to the app
 * list, or to the connected-garage and setup-complete screens, finishing the caller in those last
 * two.
 */
package app.navigation2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.ralvivia.common.module.gdo.myqsetting.view.activity.MyQConnectedGarageActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.SmartNotificationSetUpCompleteActivity;

import logging.AppLogger;

public abstract class SettingsNavigation {
    public static void openAppSettings(FragmentActivity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fall back to the general app list when the details screen is unavailable
            AppLogger.getInstance().debug("VehicleClient", e.getMessage());
            // This second start is outside the try, so a failure here reaches the caller.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    public static void openMyQGarage(Activity activity) {
        Intent myqGarage = new Intent(activity, MyQConnectedGarageActivity.class);
        // Same flags as the reload variant in LocationNavigation, but without the reload extra.
        myqGarage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(myqGarage);
        // The caller finishes right after the start, leaving the garage screen on top.
        activity.finish();
    }

    public static void openSmartNotificationComplete(Activity activity) {
        activity.startActivity(new Intent(activity, SmartNotificationSetUpCompleteActivity.class));
        // Finishing drops the setup screen from the back stack once the completion screen is
        // shown.
        activity.finish();
    }
}
