/*
 * Walks the geofence screens under Robolectric against the test backend: the landing list, the map
 * step that searches for an address, the details step that saves a new geofence, the alert-contact
 * editor and the delete list. Screens are chained by taking the next started activity from the
 * current screen's shadow and opening it, so each step runs on the activity the previous step
 * launched. Steps that need a PIN are answered by feeding a result back into the waiting screen.
 * Outcomes are checked both on screen and in the backend's stored geofences for one VIN.
 */
package com.ralvivia.common.module.safetyandsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.AddGeoFenceActivity;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.GeoFenceSettingsActivity;
import com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.activity.SafetySecurityLandingActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeofenceFlowTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000001"; // two geofences, PIN 2580

    private Activity open(Intent intent) {
        // Builds whatever activity class the Intent's component names, so an Intent captured from
        // a started activity can be opened as is. It also replaces the activity field that the
        // other helpers read.
        activity = Robolectric.buildActivity(intent.getComponent() == null ? null : classOf(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class is rethrown unchecked, so the tests need not declare
            // ClassNotFoundException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The landing (which loads the geofences), then the screen that its button opens. */
    private void fromLanding(int button) {
        open(new Intent(RuntimeEnvironment.getApplication(), SafetySecurityLandingActivity.class));
        // Passing 0 stops at the landing. Any other id is clicked, and the screen it launches
        // becomes the current activity.
        if (button != 0) {
            click(button);
            open(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** The details step of a new geofence, as the map step opens it. */
    private Intent newDetails() {
        // The landing is opened first. The details Intent is only returned, and the caller opens
        // it.
        fromLanding(0);
        return new Intent(RuntimeEnvironment.getApplication(), GeoFenceSettingsActivity.class)
                .putExtra(GeoFenceSettingsActivity.EXTRA_SCREEN, GeoFenceSettingsActivity.SCREEN_EDIT).putExtra("GeoFenceRadius", 2)
                .putExtra("GeoFenceLatitude", 33.846).putExtra("GeoFenceLongitude", -118.39)
                .putExtra("GeoFenceAddress", "21 Harbor View Ct, Redondo Beach, CA 90277").putExtra("position", -1)
                .putExtra("entrytaggeofence", "sendgeofencetovehicle").putExtra("GeoFenceAlertType", true)
                .putExtra("geofenceIsActive", true).putStringArrayListExtra("nick_name_list", new ArrayList<>());
    }

    /** Answers the PIN screen that the current screen asked for with the PIN. */
    private void enterPin(String pin) {
        // The current screen must have asked for a result with "geofence_pin" as its key.
        // RESULT_OK is sent back with the PIN under that key, then idle lets the screen act on it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("geofence_pin", asked.getStringExtra("key_intent_result_pin"));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("geofence_pin", pin));
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Picks the start and end times (24-hour) on their pickers. */
    private void pickTimes(int startHour, int startMinute, int endHour, int endMinute) {
        // Hours are 24-hour values: pickTimes(0, 0, 0, 1) sets 00:00 to 00:01. Each row is clicked
        // before its picker is set.
        click(R.id.rl_start_time);
        ((TimePicker) activity.findViewById(R.id.start_speed_timePicker)).setHour(startHour);
        ((TimePicker) activity.findViewById(R.id.start_speed_timePicker)).setMinute(startMinute);
        click(R.id.rl_end_time);
        ((TimePicker) activity.findViewById(R.id.end_speed_timepicker)).setHour(endHour);
        ((TimePicker) activity.findViewById(R.id.end_speed_timepicker)).setMinute(endMinute);
        idle();
    }

    private void row(int listId, int row) {
        RecyclerView list = activity.findViewById(listId);
        // RecyclerView creates view holders only during layout. Without this measure and layout
        // pass, findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    @Test
    public void theLandingListsTheGeofencesAndAnAddressPickedOnTheMapGoesOnToTheDetails() {
        fromLanding(0);
        ListView geofences = activity.findViewById(R.id.lv_geofences);
        // The backend holds two geofences for this VIN, listed with "School" first.
        assertEquals(2, geofences.getAdapter().getCount());
        assertTrue(geofences.getAdapter().getItem(0).toString().startsWith("School"));

        click(R.id.btn_add_geofence);
        // Granted after the click but before the map screen is built, so that screen starts with
        // location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity instanceof AddGeoFenceActivity);
        deviceFix();
        type(R.id.editText_search, "harbor");
        ((EditText) activity.findViewById(R.id.editText_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.google_result_list)).getAdapter().getItemCount());
        row(R.id.google_result_list, 1);
        shadowOf(activity).clickMenuItem(R.id.action_next);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("21 Harbor View Ct, Redondo Beach, CA 90277", details.getStringExtra("GeoFenceAddress"));
        // Compared with a tolerance of 1e-9, since the value is a double.
        assertEquals(33.846, details.getDoubleExtra("GeoFenceLatitude", 0), 1e-9);
        assertEquals(2, details.getIntExtra("GeoFenceRadius", 0));
        assertEquals(-1, details.getIntExtra("position", 0));
    }

    /** The device's location arrives on the map step. */
    private void deviceFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.84);
        fix.setLongitude(-118.34);
        fix.setTime(System.currentTimeMillis());
        // Delivers a fix through the shadow LocationManager as if it came from GPS.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    @Test
    public void aSavedAlertAreaOpensOnTheMapWithItsRadius() {
        fromLanding(0);
        ListView geofences = activity.findViewById(R.id.lv_geofences);
        // Clicks the first saved geofence to open it on the map.
        geofences.performItemClick(geofences.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(shadowOf(activity).getNextStartedActivity());
        deviceFix();

        // The saved radius of 2 is shown in miles and carried on to the next step.
        assertEquals("2 mi", text(R.id.tv_radius));
        shadowOf(activity).clickMenuItem(R.id.action_next);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("GeoFenceRadius", 0));
    }

    @Test
    public void theFirstGeofenceIsSavedWithThePinAndItsAlertPhone() {
        // Clearing first makes this the VIN's first geofence, and the consent text must then be
        // visible.
        backend.clearGeofences(VIN);
        open(newDetails());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.tv_phone_number_consent).getVisibility());
        type(R.id.et_nickname, "Beach");
        click(R.id.daily_switch);
        type(R.id.et_phone_number, "(310) 555-0199");
        // Done is enabled once a nickname, the daily schedule and a phone number are set.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_done).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_done);
        enterPin("2580");

        List<Map<String, Object>> saved = backend.geofences(VIN);
        assertEquals(1, saved.size());
        // The stored schedules are matched through their map toString form, e.g. "name=Beach".
        assertTrue(saved.get(0).get("schedules").toString().contains("name=Beach"));
        assertEquals("(310) 555-0199", backend.geofenceContactPhone(VIN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aOneOffGeofenceThatHasEndedIsRefusedWithItsError() {
        // In the day's first minutes 00:01 is still ahead, so the run then takes a zone where it has passed.
        TimeZone zone = TimeZone.getDefault();
        if (LocalTime.now().isBefore(LocalTime.of(0, 3))) {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
        }
        try {
            open(newDetails());
            type(R.id.et_nickname, "Errand");
            // A window from 00:00 to 00:01 today, which is already over, must be refused after the
            // PIN is accepted.
            pickTimes(0, 0, 0, 1);
            shadowOf(activity).clickMenuItem(R.id.action_done);
            enterPin("2580");

            assertEquals(activity.getString(R.string.end_date_time_error), message(dialog()));
            // Both seeded geofences remain and nothing was added.
            assertEquals(2, backend.geofences(VIN).size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theAlertContactsPhoneIsSavedAndAnInvalidOneRefused() {
        fromLanding(R.id.btn_edit_contact);
        type(R.id.et_phone_number, "(110) 555-0100");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // The first number is refused with a dialog, and the screen stays open so a valid number
        // can be typed in.
        assertEquals("The phone number is not valid.", message(dialog()));

        type(R.id.et_phone_number, "(424) 555-0142");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("(424) 555-0142", backend.geofenceContactPhone(VIN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePickedGeofencesAreDeletedWithThePin() {
        fromLanding(R.id.btn_delete_geofences);
        // Delete stays disabled until at least one row is picked.
        assertTrue(!shadowOf(activity).getOptionsMenu().findItem(R.id.action_delete).isEnabled());
        row(R.id.rv_geofence_delete_list, 0);
        // Both rows are picked, so deleting empties the backend and the list.
        row(R.id.rv_geofence_delete_list, 1);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        enterPin("2580");

        assertEquals(0, backend.geofences(VIN).size());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_geofence_delete_list)).getAdapter().getItemCount());
    }

    @Test
    public void offlineDeleteShowsTheNetworkAlert() {
        fromLanding(R.id.btn_delete_geofences);
        row(R.id.rv_geofence_delete_list, 0);
        // With no active network, the delete must show the network alert instead of reaching the
        // backend. A row is picked first so that delete is enabled.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_delete);

        assertEquals(activity.getString(R.string.netwok_label), message(dialog()));
        assertEquals(2, backend.geofences(VIN).size());
    }
}
