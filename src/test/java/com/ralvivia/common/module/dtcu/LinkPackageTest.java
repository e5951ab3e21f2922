/*
 * Robolectric tests cover the link-package screen and its terms page, using two vehicles that
 * differ in whether data sharing is on. For the sharing vehicle the list shows the trial packages
 * and a trial button, and activating stores a trial end on the backend. Without sharing, the trial
 * button and footer are hidden, and a guide leads to the data-sharing screen. The terms page loads
 * its content from a backend URL and records acceptance only when accept is pressed. After each
 * click the backend state is read to prove whether a request went through, including during an
 * outage and with no network.
 */
package com.ralvivia.common.module.dtcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.module.dtcu.linkpackage.activity.LinkPackageActivity;
import com.ralvivia.common.module.dtcu.linkpackage.activity.LinkPackageTNCActivity;
import com.ralvivia.common.module.dtcu.onlinestore.view.activity.VehicleDataSharingActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import session.AppSession;

@RunWith(RobolectricTestRunner.class)
public class LinkPackageTest extends BackendTest {
    private static final String SHARING = "1HGCV1F30LA000002"; // data sharing on
    private static final String NOT_SHARING = "1HGCV1F30LA000001";

    /**
     * Runs before every test so each one starts with the session's link-feature flag cleared.
     */
    @Before
    public void noLinkFeatureYet() {
        AppSession.getInstance().getProfile().setVAVCompletedForLinkFeature(false);
    }

    /**
     * Wraps the inherited intent-based open and puts the VIN under the uppercase VIN key, which
     * both link screens read.
     */
    private void open(Class<? extends Activity> screen, String vin) {
        open(screen, new Intent().putExtra("VIN", vin));
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for a view on the current screen.
     */
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void trialPackagesAreListedAndTheTrialIsActivated() {
        open(LinkPackageActivity.class, SHARING);
        // Four rows are expected in the sharing vehicle's package list.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.feature_list)).getAdapter().getItemCount());
        assertEquals("Vehicle Link features use the data that your vehicle shares. To keep using Vehicle Link, "
                + "leave vehicle data sharing on in the Connect app.", text(R.id.footer_text));
        assertEquals(View.GONE, visibility(R.id.enable_vehicle_data_sharing_guide));

        // Activation is proven by the backend now holding a trial end for the VIN, not only by the
        // button disappearing.
        click(R.id.btn_activate_trial);
        assertNotNull(backend.linkTrialEnd(SHARING));
        assertEquals(View.GONE, visibility(R.id.btn_activate_trial));

        open(LinkPackageActivity.class, SHARING); // now the active subscription is loaded
        assertEquals(View.GONE, visibility(R.id.btn_activate_trial));
    }

    @Test
    public void withoutDataSharingTheGuideOpensAndTheTrialIsBlocked() {
        open(LinkPackageActivity.class, NOT_SHARING);
        assertEquals(View.GONE, visibility(R.id.btn_activate_trial));
        assertEquals(View.GONE, visibility(R.id.footer_text));

        // The hidden button is clicked anyway to show the screen itself blocks the trial: no trial
        // end is stored and no alert dialog appears.
        click(R.id.btn_activate_trial);
        assertNull(backend.linkTrialEnd(NOT_SHARING));
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        click(R.id.enable_vehicle_data_sharing_guide);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehicleDataSharingActivity.class.getName(), guide.getComponent().getClassName());
        // The guide receives the VIN under lowercase vin, not the uppercase VIN key this screen
        // was opened with.
        assertEquals(NOT_SHARING, guide.getStringExtra("vin"));
    }

    @Test
    public void aRefusedActivationShowsTheErrorAndOkLeaves() {
        open(LinkPackageActivity.class, SHARING);
        // The outage is switched on after the screen has loaded, so only the activation request
        // fails.
        backend.setOutage(true);
        click(R.id.btn_activate_trial);
        assertEquals("Something went wrong. Try again later.", message(dialog()));
        assertNull(backend.linkTrialEnd(SHARING));

        // OK on the error dialog closes the whole screen rather than leaving it open for a retry.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTermsPageLoadsAndAcceptIsPosted() {
        open(LinkPackageTNCActivity.class, SHARING);
        WebView page = activity.findViewById(R.id.wv_tccontent);
        // The page URL is the backend base URL, then the terms path, then the VIN as a query
        // parameter.
        assertEquals(backend.baseUrl() + "link/terms?vin=" + SHARING, shadowOf(page).getLastLoadedUrl());
        assertFalse(backend.linkTermsAccepted(SHARING)); // opening the page accepts nothing

        click(R.id.btn_accept);
        assertTrue(backend.linkTermsAccepted(SHARING));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingOfflineShowsTheNetworkError() {
        open(LinkPackageTNCActivity.class, SHARING);
        // With no active network, accept fails on the device with the network message; nothing
        // reaches the backend and the screen stays open.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        click(R.id.btn_accept);
        assertEquals("No network connection. Check your connection and try again.", message(dialog()));
        assertFalse(backend.linkTermsAccepted(SHARING));
        assertFalse(activity.isFinishing());
    }
}
