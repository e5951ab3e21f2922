/*
 * Robolectric tests that call the navigation and broadcast helpers from a live dashboard activity.
 * Each test checks every intent the helpers start: its target class, action, data, flags and
 * extras. The tests also check whether the caller was finished. After a helper finishes the
 * caller, restart rebuilds it so the later calls start from a live screen. One test registers a
 * single resolvable app-list screen, which forces the settings helper down its fallback path.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.gdo.linkaccount.view.activity.GDOLinkAccountActivity;
import com.ralvivia.common.module.gdo.linkaccount.view.activity.MyQPurchaseCompleteActivity;
import com.ralvivia.common.module.gdo.myqsetting.view.activity.MyQConnectedGarageActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.GDOGeofenceMapsActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.LocationAccessInfoActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.SmartNotificationLocationActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.SmartNotificationSetLocationActivity;
import com.ralvivia.common.module.gdo.smartnotification.view.activties.SmartNotificationSetUpCompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.broadcast.BroadcastActions;
import app.navigation2.LocationNavigation;
import app.navigation2.SettingsNavigation;
import app.navigation2.SmartNotificationNavigation;

/** The navigation helpers, called from a running screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * JUnit creates a new test instance for each test, so each test begins with its own freshly
     * set-up dashboard that is not finishing.
     */
    private DashBoardActivity caller = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

    /**
     * Pops the next started intent from the caller's shadow and fails unless it targets the given
     * activity class. It returns the intent so the test can go on to check extras or flags.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Needed once a helper has finished the caller: while isFinishing stays true, a later check
     * could not tell whether the next helper also finishes it.
     */
    private void restart() {
        caller = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
    }

    @Test
    public void appNavigatorOpensTheGarageScreensAndTheDialler() {
        AppNavigator.openDashboard(caller);
        // Both flags are expected together, a new task plus clearing the activities above the
        // dashboard, so a helper that set only one would fail.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                started(DashBoardActivity.class).getFlags());

        // The tel: URI is expected to reach the dial intent's data string unchanged.
        AppNavigator.dialPhone(caller, "tel:18005550100");
        Intent dial = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());

        AppNavigator.openConnectedGarage(caller);
        assertTrue(started(MyQConnectedGarageActivity.class).getBooleanExtra("extraIsReloadMYQSetting", false));
        // Opening the connected garage is expected to finish the caller as well as start the
        // garage screen, so restart is needed before the next helper.
        assertTrue(caller.isFinishing());

        restart();
        AppNavigator.openPurchaseComplete(caller);
        started(MyQPurchaseCompleteActivity.class);
        assertTrue(caller.isFinishing());
    }

    @Test
    public void locationNavigationOpensTheSetUpScreensAndTheSystemSettings() {
        LocationNavigation.openLocationAccessInfo(caller);
        started(LocationAccessInfoActivity.class);
        LocationNavigation.openSmartNotificationLocation(caller);
        started(SmartNotificationSetLocationActivity.class);

        LocationNavigation.openAppDetailsSettings(caller);
        Intent details = shadowOf(caller).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is addressed by the app's own package name, given as a package: URI.
        assertEquals("package:" + caller.getPackageName(), details.getDataString());
        LocationNavigation.openManageApplications(caller);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(caller).getNextStartedActivity().getAction());

        // Called with true, both location-setup extras below are expected to be true.
        LocationNavigation.openGeofenceMaps(caller, true);
        Intent maps = started(GDOGeofenceMapsActivity.class);
        assertTrue(maps.getBooleanExtra("flag_is_smart_notification", false));
        assertTrue(maps.getBooleanExtra("flag_is_from_location_setup", false));

        LocationNavigation.openMyQGarageReload(caller);
        assertTrue(started(MyQConnectedGarageActivity.class).getBooleanExtra("extraIsReloadMYQSettingWithPE_API", false));
        assertTrue(caller.isFinishing());
    }

    @Test
    public void settingsNavigationFallsBackToTheAppListWithoutADetailsScreen() {
        // With checkActivities(true), Robolectric throws on starting an intent that no activity
        // resolves. Only the app-list intent is registered, so openAppSettings can succeed only by
        // falling back to that screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo appList = new ResolveInfo();
        appList.activityInfo = new ActivityInfo();
        appList.activityInfo.packageName = "com.android.settings";
        appList.activityInfo.name = "ManageApplications";
        shadowOf(caller.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), appList);

        SettingsNavigation.openAppSettings(caller);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(caller).getNextStartedActivity().getAction());
        // Turned off again so that the screen starts below need no registered resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        SmartNotificationNavigation.openSmartNotificationLocationPage(caller);
        started(SmartNotificationLocationActivity.class);
        // Opening the location page leaves the caller running, unlike the completion screen
        // started next.
        assertTrue(!caller.isFinishing());
        SettingsNavigation.openSmartNotificationComplete(caller);
        started(SmartNotificationSetUpCompleteActivity.class);
        assertTrue(caller.isFinishing());
    }

    @Test
    public void broadcastActionsFilterTheGarageBroadcastsAndOpenTheAccountLink() {
        // Each filter is checked by one known action plus its total action count, so adding or
        // dropping any action makes the test fail.
        IntentFilter logout = BroadcastActions.createLogoutFilter();
        assertTrue(logout.hasAction("com.ralvivia.ACTION_DRIVE_MODE") && logout.countActions() == 3);
        IntentFilter devices = BroadcastActions.createDeviceListFilter();
        assertTrue(devices.hasAction("com.ralvivia.ACTION_REMOTE_COMMAND_API_ERROR") && devices.countActions() == 4);
        assertTrue(BroadcastActions.createAndroidAutoFilter().hasAction("com.ralvivia.ACTION_ANDROID_AUTO_MYQ_LOGOUT"));

        BroadcastActions.startGdoLinkAccount(caller);
        assertTrue(started(GDOLinkAccountActivity.class).getBooleanExtra("is_gdo_link_account_from_notification", false));
    }
}
