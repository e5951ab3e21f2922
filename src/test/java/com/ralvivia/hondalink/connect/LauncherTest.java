/*
 * Checks two screens start under the test runner. One test takes the manifest's launcher intent,
 * checks that it names the dashboard, starts that screen with it, and checks that its Application
 * is the app's singleton and its action bar title. The other only checks that the vehicle data
 * collection screen does not finish as soon as it is set up.
 */
package com.ralvivia.hondalink.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;

import module.subscription.subscriptionrdx.view.activity.VehicleDataCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsTheDashboardWithItsTitle() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(DashBoardActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(DashBoardActivity.class, launch).setup().get();

        assertTrue(activity.getApplication() instanceof HondaApplication);
        // The activity's Application must be the same object the app's static accessor returns.
        assertEquals(activity.getApplication(), HondaApplication.getInstance());
        assertEquals("My Vehicle", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    @Test
    public void vehicleDataCollectionOpens() {
        Activity activity = Robolectric.buildActivity(VehicleDataCollectionActivity.class).setup().get();

        assertFalse(activity.isFinishing());
    }
}
