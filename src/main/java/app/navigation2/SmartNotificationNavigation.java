/*
 * Single static helper that starts the smart-notification location page from an activity, passing
 * no extras and leaving the caller in place.
 */
package app.navigation2;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.gdo.smartnotification.view.activties.SmartNotificationLocationActivity;

public abstract class SmartNotificationNavigation {
    public static void openSmartNotificationLocationPage(Activity activity) {
        activity.startActivity(new Intent(activity, SmartNotificationLocationActivity.class));
    }
}
