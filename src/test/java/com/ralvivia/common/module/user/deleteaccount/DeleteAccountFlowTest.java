/*
 * Covers account deletion in two activities. DeleteAccountActivity runs steps from an information
 * page through a vehicle preparation list to the delete action. DeleteAccountWebViewActivity posts
 * a request form in a web view. Step tests click through to the backend marking the account,
 * including after recreation and with back presses. Form tests read the posted JSON through the
 * WebForms.PostedWebView shadow, drive page-finished and link callbacks through WebForms, and
 * check the options menu and the offline alert.
 */
package com.ralvivia.common.module.user.deleteaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.ralvivia.common.module.user.deleteaccount.view.activity.DeleteAccountActivity;
import com.ralvivia.common.module.user.deleteaccount.view.activity.DeleteAccountWebViewActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;
import com.ralvivia.hondalink.connect.WebForms;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountFlowTest extends BackendTest {

    private void openSteps() {
        activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        idle();
    }

    @Test
    public void theStepsLeadToTheAccountMarkedForDeletion() {
        openSteps();
        assertTrue(text(R.id.txt_delete_account_message).startsWith("Deleting your Connect account"));

        click(R.id.btn_continue);   // two vehicles still have active subscriptions
        ListView vehicles = activity.findViewById(R.id.lv_prepare_vehicles);
        // The list holds both vehicles; clicking row 0 opens that vehicle's details with its VIN,
        // and back returns to the list before continuing.
        assertEquals(2, vehicles.getAdapter().getCount());
        vehicles.performItemClick(vehicles.getChildAt(0), 0, 0);
        idle();
        assertEquals("1HGCV1F30LA000001", text(R.id.tv_vehicle_vin));

        activity.onBackPressed();
        idle();
        click(R.id.btn_prepare_continue);
        click(R.id.btn_delete_account);

        assertTrue(backend.isAccountMarkedForDeletion());
        assertEquals(activity.getString(R.string.account_marked_for_deletion), message(dialog()));
    }

    @Test
    public void aStepOnTopStillWorksAfterTheScreenIsRecreated() {
        // Keeps the controller, not only the activity, because recreate needs it to rebuild the
        // screen with the prepare step still on top.
        ActivityController<DeleteAccountActivity> steps = Robolectric.buildActivity(DeleteAccountActivity.class).setup();
        activity = steps.get();
        click(R.id.btn_continue);
        recreate(steps);

        click(R.id.btn_prepare_continue);
        click(R.id.btn_delete_account);
        assertTrue(backend.isAccountMarkedForDeletion());
    }

    @Test
    public void backFromAStepReturnsAndBackFromTheInformationLeaves() {
        openSteps();
        click(R.id.btn_continue);

        activity.onBackPressed();
        idle();
        // Back from the prepare step shows the information page again without finishing; a second
        // back finishes.
        assertEquals(activity.getString(R.string.continue_label), text(R.id.btn_continue));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void openForm() {
        activity = Robolectric.buildActivity(DeleteAccountWebViewActivity.class).setup().get();
        idle();
    }

    @Test
    @Config(shadows = WebForms.PostedWebView.class)
    public void theRequestFormIsPostedWithTheDeviceOwnerAndVehicle() throws Exception {
        openForm();
        // No line logged under "SampleApp" may hold the local part of the customer's email, while
        // the posted body below carries the full address.
        assertTrue(ShadowLog.getLogsForTag("SampleApp").stream().noneMatch(log -> log.msg.contains("alex.morgan")));

        JSONObject request = WebForms.postedRequest(activity);
        assertEquals("Connect", request.getJSONObject("deviceInfo").getString("appname"));
        assertEquals("alex.morgan@example.com", request.getJSONObject("customerInfo").getString("email"));
        assertEquals("Alex", request.getJSONObject("customerInfo").getString("firstname"));
        assertEquals("1HGCV1F30LA000001", request.getJSONObject("vehicleInfo").getString("vin"));
        assertEquals("12480", request.getJSONObject("vehicleInfo").getString("mileage"));
    }

    @Test
    public void aSubmittedPageShowsDoneWhichCloses() {
        openForm();
        // Done stays hidden until a page finishes with requeststatus=submitted in its URL; then
        // Done shows, Cancel hides, and Done finishes the activity.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_done).isVisible());

        WebForms.pageFinished(activity, "https://support-portal.example/service/accountdeletion?requeststatus=submitted");

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_done).isVisible());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_cancel).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPrivacyLinkOpensOutsideAndOfflineTheFormShowsTheNetworkAlert() {
        openForm();
        // linkTaken is true for the privacy link, which starts an ACTION_VIEW outside the app, and
        // false for a form step, which stays in the web view.
        assertTrue(WebForms.linkTaken(activity, "https://support-portal.example/privacy"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(WebForms.linkTaken(activity, "https://support-portal.example/form/step2"));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is cleared on the application's ConnectivityManager before reopening, so the
        // alert comes from the new activity's start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openForm();
        assertEquals(activity.getString(R.string.netwok_label), message(dialog()));
    }
}
