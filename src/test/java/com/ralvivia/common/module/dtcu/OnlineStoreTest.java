/*
 * Robolectric tests for three online-store screens, each opened with the VIN under the lowercase
 * vin key: the data-sharing switch, the store web page and the manage-features list. Data-sharing
 * consent is written to the backend when toggled and read back when the screen is reopened, and an
 * unknown VIN disables the switch behind an error. The features list builds one row per package,
 * and what back does depends on whether the screen is the task root.
 */
package com.ralvivia.common.module.dtcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.dtcu.onlinestore.view.activity.ManageFeatureOnlineActivity;
import com.ralvivia.common.module.dtcu.onlinestore.view.activity.MyGarageSSOWebViewActivity;
import com.ralvivia.common.module.dtcu.onlinestore.view.activity.VehicleDataSharingActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000001";

    /**
     * Reads the support action bar title, so the current screen must be an AppCompatActivity with
     * a support action bar.
     */
    private String title() {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void dataSharingConsentIsSavedOnTheBackend() {
        open(VehicleDataSharingActivity.class, new Intent().putExtra("vin", VIN));
        assertEquals("Vehicle Data Sharing", title());
        SwitchCompat consent = activity.findViewById(R.id.switch_data_sharing);
        assertFalse(consent.isChecked());

        // Toggling the switch writes consent to the backend right away; there is no separate save
        // step.
        click(R.id.switch_data_sharing);
        assertTrue(backend.dataSharingConsent(VIN));

        // Reopening shows the switch state comes from the backend and not from the earlier screen
        // instance.
        open(VehicleDataSharingActivity.class, new Intent().putExtra("vin", VIN));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_data_sharing)).isChecked());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dataSharingOfAnUnknownVehicleSaysItCantBeLoaded() {
        // The backend does not know this VIN, so loading fails and the switch is disabled so no
        // choice can be saved.
        open(VehicleDataSharingActivity.class, new Intent().putExtra("vin", "UNKNOWNVIN0000000"));
        assertEquals("Your data sharing choice could not be loaded or saved. Please try again later.", message(dialog()));
        assertFalse(activity.findViewById(R.id.switch_data_sharing).isEnabled());
    }

    @Test
    public void storePageIsLoadedFromTheBackend() {
        open(MyGarageSSOWebViewActivity.class, new Intent().putExtra("vin", VIN));
        assertEquals("Connect Subscription", title());
        WebView page = activity.findViewById(R.id.webView_mygarage_sso);
        // The page is the backend's subscription-management URL for this VIN.
        assertEquals(backend.baseUrl() + "subscriptions/manage?vin=" + VIN, shadowOf(page).getLastLoadedUrl());

        // The next menu item only closes the page.
        shadowOf(activity).clickMenuItem(R.id.action_next);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageFeaturesListsThePackagesAndLeavingAsTaskRootReturnsToTheDashboard() {
        open(ManageFeatureOnlineActivity.class, new Intent().putExtra("vin", VIN));
        assertEquals("Manage Features", title());
        ViewGroup rows = activity.findViewById(R.id.lyt_manage_features);
        // Two package rows are expected, the first active and the second inactive.
        assertEquals(2, rows.getChildCount());
        assertEquals("Remote Services", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_package_name)).getText().toString());
        assertEquals("Active", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_package_status)).getText().toString());
        assertEquals("Inactive", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_package_status)).getText().toString());

        // As task root, back starts the dashboard with FLAG_ACTIVITY_CLEAR_TOP as the only flag so
        // the user lands in the app. When it is not the root, back just finishes and starts
        // nothing.
        shadowOf(activity).setIsTaskRoot(true);
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(activity.isFinishing());

        open(ManageFeatureOnlineActivity.class, new Intent().putExtra("vin", VIN));
        shadowOf(activity).setIsTaskRoot(false);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
