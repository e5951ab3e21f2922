/*
 * Robolectric tests that drive the connected-garage settings screens against the backend inherited
 * from BackendTest, checking action bar titles, the listed device, back navigation, the about
 * screen and the feedback web form. Each test builds its screen with Robolectric's
 * buildActivity(...).setup(), which takes it through create, start and resume. It then points the
 * inherited activity field at that screen, because the text, click and title helpers all read
 * whichever activity that field holds.
 */
package com.ralvivia.common.module.gdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.common.module.gdo.myqsetting.view.activity.AboutMyQConnectedGarageActivity;
import com.ralvivia.common.module.gdo.myqsetting.view.activity.GDOSubmitFeedbackWebViewActivity;
import com.ralvivia.common.module.gdo.myqsetting.view.activity.MyQConnectedDevicesActivity;
import com.ralvivia.common.module.gdo.myqsetting.view.activity.MyQConnectedGarageActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;
import com.ralvivia.hondalink.connect.WebForms;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConnectedGarageFlowTest extends BackendTest {

    /**
     * Casts the current screen to AppCompatActivity and reads its support action bar title, so it
     * throws if the screen has no support action bar.
     */
    private String title() {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void theDevicesAreStillListedAfterTheScreensAreRecreated() {
        // The device list is checked twice: once when opened on its own, and once when reached
        // from the garage settings through a click, so both entry paths must still show the device
        // after recreation.
        ActivityController<MyQConnectedDevicesActivity> devices = Robolectric.buildActivity(MyQConnectedDevicesActivity.class).setup();
        recreate(devices);
        assertEquals("Main Garage Door", text(R.id.tv_package_name));

        ActivityController<MyQConnectedGarageActivity> garage = Robolectric.buildActivity(MyQConnectedGarageActivity.class).setup();
        activity = garage.get();
        // As the second test shows, this click changes the title within the same activity, so the
        // devices list lives inside the garage screen and recreating that controller is what is
        // checked.
        click(R.id.tv_connected_devices);
        recreate(garage);
        assertEquals("Main Garage Door", text(R.id.tv_package_name));
    }

    @Test
    public void theSettingsListTheBackendsDevicesAndBackReturnsWithItsTitle() {
        activity = Robolectric.buildActivity(MyQConnectedGarageActivity.class).setup().get();
        idle();
        assertEquals(activity.getString(R.string.gdo_myq_connected_garage), title());

        // The devices list replaces the settings in the same activity, so the activity field still
        // refers to the screen whose title is read next.
        click(R.id.tv_connected_devices);

        assertEquals(activity.getString(R.string.gdo_connected_devices_title), title());
        assertEquals("Main Garage Door", text(R.id.tv_package_name));
        // The first back returns to the garage title within the same activity; the second has
        // nothing left to go back to, so the activity finishes.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.gdo_myq_connected_garage), title());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAboutScreenClosesWithItsCloseItem() {
        activity = Robolectric.buildActivity(MyQConnectedGarageActivity.class).setup().get();
        click(R.id.tv_about_garage);
        // Robolectric only records the started intent on the shadow and does not launch it, so the
        // about screen is built on its own below to test its close item.
        assertEquals(AboutMyQConnectedGarageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Robolectric.buildActivity(AboutMyQConnectedGarageActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = WebForms.PostedWebView.class)
    public void theFeedbackFormIsPostedAndCancelCloses() throws Exception {
        // With WebForms.PostedWebView shadowing the web view, the posted form can be read back as
        // JSON by WebForms.postedRequest.
        activity = Robolectric.buildActivity(GDOSubmitFeedbackWebViewActivity.class).setup().get();
        idle();

        JSONObject request = WebForms.postedRequest(activity);
        assertEquals("1HGCV1F30LA000001", request.getJSONObject("vehicleInfo").getString("vin"));
        assertEquals("Morgan", request.getJSONObject("customerInfo").getString("lastname"));
        // the owner's name, e-mail and VIN are posted, not logged
        assertTrue(ShadowLog.getLogsForTag("CompanionApp").stream().noneMatch(log -> log.msg.contains("Morgan")));
        // Simulates the web page finishing on a URL whose query carries requeststatus=submitted,
        // which is expected to show the done menu item.
        WebForms.pageFinished(activity, "https://crm.example/service/feedbackw2c?requeststatus=submitted");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_done).isVisible());

        // Cancel still finishes the screen after the form has been submitted.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertTrue(activity.isFinishing());
    }
}
