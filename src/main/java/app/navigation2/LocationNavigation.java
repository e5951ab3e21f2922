/*
 * Static helpers that start location-related screens from an activity: location access info, the
 * system settings for this app or the app list, the geofence map, the connected-garage settings
 * with a reload flag, and the set-location screen. None of them keeps state. openMyQGarageReload
 * also finishes the calling activity, and two helpers add task flags.
 */
package app.navigation2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralvivia.common.module.gdo.myqsetting.view.activity.MyQConnectedGarageActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.GDOGeofenceMapsActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.LocationAccessInfoActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.SmartNotificationSetLocationActivity;

public abstract class LocationNavigation {
    public static void openLocationAccessInfo(Activity activity) {
        activity.startActivity(new Intent(activity, LocationAccessInfoActivity.class));
    }

    public static void openAppDetailsSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the system settings screen at this app; there is no
        // ActivityNotFoundException fallback here, unlike SettingsNavigation.openAppSettings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static void openManageApplications(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
    }

    public static void openGeofenceMaps(Activity activity, boolean isFromLocationSetup) {
        Intent intent = new Intent(activity, GDOGeofenceMapsActivity.class);
        // Smart-notification mode is always set; the second extra records whether the user came
        // from location setup.
        intent.putExtra("flag_is_smart_notification", true);
        intent.putExtra("flag_is_from_location_setup", isFromLocationSetup);
        // NEW_TASK with CLEAR_TOP: if the map activity already runs in the target task, the
        // activities above it are cleared instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openMyQGarageReload(Activity activity) {
        Intent myqGarage = new Intent(activity, MyQConnectedGarageActivity.class);
        myqGarage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Differs from the matching SettingsNavigation helper only by this reload extra.
        myqGarage.putExtra("extraIsReloadMYQSettingWithPE_API", true);
        activity.startActivity(myqGarage);
        // Finishing removes the caller, so Back from the garage screen does not return to it.
        activity.finish();
    }

    public static void openSmartNotificationLocation(Activity activity) {
        activity.startActivity(new Intent(activity, SmartNotificationSetLocationActivity.class));
    }
}
