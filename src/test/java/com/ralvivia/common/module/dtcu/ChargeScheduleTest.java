/*
 * Robolectric tests of the charge screens against the test backend. They cover commute schedules
 * and their switch, cord type, preferred times, removing the home location, setting home from the
 * vehicle's located position behind the PIN screen, the vehicle locate map, and DC fast-charge
 * preconditioning. Each test opens a screen with a VIN extra and checks both the views and the
 * state the backend stores. OFFLINE_VIN makes vehicle commands fail, so changes must not take. Two
 * further VINs cover the locate error and preconditioning that is unavailable.
 */
package com.ralvivia.common.module.dtcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.CommuteScheduleActivity;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.DCFastChargeActivity;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.SetHomeLocationActivity;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.VehicleLocateActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import module.subscription.pinverification.view.activity.PinVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ChargeScheduleTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000001";
    /**
     * On this vehicle the backend fails commands, which show an error dialog and leave the stored
     * state as it was.
     */
    private static final String OFFLINE_VIN = "1HGCV1F30LA000003";

    /**
     * Every charge screen reads its vehicle from the "VIN" extra.
     */
    private <T extends Activity> T open(Class<T> screen, String vin) {
        return open(screen, new Intent().putExtra("VIN", vin));
    }

    /**
     * Sends only an ACTION_DOWN at the origin and then idles; used on the schedule switch, where
     * this touch is expected to bring up the confirmation dialog.
     */
    private void touch(int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /**
     * Clicks a button of the dialog on top and idles so that any backend call it starts completes
     * before the assertions.
     */
    private void confirm(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Measures and lays out the list by hand at 1000 by 2000 so its rows are bound and
     * findViewHolderForAdapterPosition can return them.
     */
    private RecyclerView scheduleRows() {
        RecyclerView list = activity.findViewById(R.id.schedule_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void commuteScheduleShowsGroupedSchedulesAndSavesItsSwitchesAndCordOnTheBackend() {
        open(CommuteScheduleActivity.class, VIN);
        RecyclerView rows = scheduleRows();
        // Two rows, and the first covers two days, so a row can group several stored schedules.
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("MON, TUE", ((TextView) first.findViewById(R.id.tv_schedule_days)).getText().toString());
        assertEquals("120V • 12A", text(R.id.txt_cord_type));

        touch(R.id.sw_charge_schedule);
        assertEquals("Turn off charge schedules?", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        // Confirming turns the schedules off on the backend and unchecks the switch.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(backend.schedulesOn(VIN));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sw_charge_schedule)).isChecked());

        // The row at adapter position 1 is checked through the backend's schedule at index 2, so
        // rows and stored schedules do not line up one to one.
        scheduleRows().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(true, backend.schedules(VIN).get(2).get("enabled"));

        click(R.id.rl_charge_cord_type);
        // The negative button is still expected to change the cord, from 12A to 8A.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("120V • 8A", text(R.id.txt_cord_type));

        click(R.id.ll_update_tocurrent_vehicle_location);
        // The locate screen is started for a result and carries the same VIN.
        Intent locate = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VehicleLocateActivity.class.getName(), locate.getComponent().getClassName());
        assertEquals(VIN, locate.getStringExtra("VIN"));
    }

    @Test
    public void removingTheHomeLocationDeletesItsSchedules() {
        open(CommuteScheduleActivity.class, VIN);
        click(R.id.rl_remove_home_location);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(backend.homeLocation(VIN));
        assertTrue(backend.schedules(VIN).isEmpty());
        // With no home location, the home charge section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_home_charge).getVisibility());
    }

    @Test
    public void aChangeTheVehicleDoesNotTakeShowsItsErrorAndTheVehiclesState() {
        open(CommuteScheduleActivity.class, OFFLINE_VIN);
        touch(R.id.sw_charge_schedule);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The vehicle could not be reached", message(dialog()));
        // After the failure the switch stays checked and the backend still has the schedules on.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.sw_charge_schedule)).isChecked());
        assertTrue(backend.schedulesOn(OFFLINE_VIN));
    }

    @Test
    public void preferredChargeTimesAreSavedAndTheScheduleShowsThemOn() {
        open(CommuteScheduleActivity.class, VIN);
        click(R.id.rl_preferred_charge_times);
        // Turns on preferred times and weekend all-day; the weekday start is left untouched and is
        // expected to be saved as 01:00.
        click(R.id.sw_preferred_charge_times);
        click(R.id.sw_weekend_allday);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        assertEquals("01:00", backend.preferredTimes(VIN).get("weekdayStartTime"));
        assertEquals(true, backend.preferredTimes(VIN).get("weekendAllDay"));
        // Done pops the preferred-times fragment, which empties the back stack, and the schedule
        // status then reads ON.
        assertEquals(0, ((CommuteScheduleActivity) activity).getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("ON", text(R.id.tv_schedule_status));
    }

    @Test
    public void preferredTimesThatEndBeforeTheyStartAreNotSaved() {
        open(CommuteScheduleActivity.class, VIN);
        click(R.id.rl_preferred_charge_times);
        click(R.id.sw_preferred_charge_times);
        click(R.id.rl_weeday_start_time);
        ((TimePicker) activity.findViewById(R.id.weeday_start_timePicker)).setHour(22);
        // A 22:00 start is expected to come after the weekday end, so Done shows the error and
        // nothing reaches the backend.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        assertEquals("The start time must be before the end time.", message(dialog()));
        assertNull(backend.preferredTimes(VIN));
    }

    /** Taps Locate, enters the PIN on the PIN screen and hands its answer back. */
    private void locateWithPin(String pin) {
        click(R.id.btn_locate_my_vehicle);
        // The locate button starts the PIN screen for a result with request code 1003.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PinVerificationActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1003, asked.requestCode);
        Activity caller = activity;
        // The PIN screen is built from the exact intent the caller sent, so it gets the same
        // extras.
        activity = Robolectric.buildActivity(PinVerificationActivity.class, asked.intent).setup().get();
        ((EditText) activity.findViewById(R.id.pinView)).setText(pin);
        next(activity);
        assertTrue(activity.isFinishing());
        // Robolectric does not deliver results between activities, so the PIN screen's result code
        // and intent are handed to the caller by hand before the caller becomes current again.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        activity = caller;
        idle();
    }

    @Test
    public void setHomeLocationLocatesTheVehicleWithThePinAndMakesItsPositionHome() {
        open(SetHomeLocationActivity.class, VIN);
        locateWithPin("2580");
        // The new home equals the vehicle's located position, the same point the locate map shows.
        assertArrayEquals(new double[] {33.8492, -118.3884}, backend.homeLocation(VIN), 1e-9);
        assertEquals(CommuteScheduleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After setting home, the screen opens the commute schedule and finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPinAndASecondLocateWithinTenMinutesShowTheirAlerts() {
        open(SetHomeLocationActivity.class, VIN);
        click(R.id.btn_locate_my_vehicle);
        Activity pinScreen = Robolectric.buildActivity(PinVerificationActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) pinScreen.findViewById(R.id.pinView)).setText("1357");
        next(pinScreen);
        // A wrong PIN keeps the PIN screen open and leaves the stored home at its earlier value.
        assertFalse(pinScreen.isFinishing());
        assertArrayEquals(new double[] {33.8358, -118.3406}, backend.homeLocation(VIN), 1e-9);

        locateWithPin("2580");
        // Opening the screen again and locating again soon after the first locate is refused with
        // the ten-minute alert.
        open(SetHomeLocationActivity.class, VIN);
        locateWithPin("2580");
        assertEquals("Your vehicle was located less than 10 minutes ago. Please try again later.", message(dialog()));
    }

    @Test
    public void vehicleLocateShowsTheLastPositionAndSetHomeReturnsToTheCaller() {
        open(VehicleLocateActivity.class, VIN);
        // The map view's first child is a TextView listing what was drawn; a marker is expected at
        // the last position with heading 0.
        String map = ((TextView) ((MapView) activity.findViewById(R.id.map_view)).getChildAt(0)).getText().toString();
        assertTrue(map, map.contains("marker 33.849200,-118.388400 heading 0"));
        click(R.id.btn_set_home_location);
        assertArrayEquals(new double[] {33.8492, -118.3884}, backend.homeLocation(VIN), 1e-9);
        // Setting home here stores the position itself, returns RESULT_OK to the caller and
        // finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingVehicleLocateEndsItsDeviceLocationUpdates() {
        // Built through a controller so the test can walk the lifecycle down to destroy.
        ActivityController<VehicleLocateActivity> locate = Robolectric.buildActivity(VehicleLocateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleLocateActivity.class).putExtra("VIN", VIN)).setup();
        idle();
        ShadowLocationManager device = shadowOf(locate.get().getSystemService(LocationManager.class));
        // Exactly one device location listener is registered while the screen is up, and none
        // remain after destroy.
        assertEquals(1, device.getLocationUpdateListeners().size());
        locate.pause().stop().destroy();
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aMovingVehicleOrOneWithNoPositionShowsThatItsLocationIsNotRetrieved() {
        // Both the unreachable vehicle and the vehicle opened next end in the same retrieval
        // error.
        open(VehicleLocateActivity.class, OFFLINE_VIN);
        assertEquals("The vehicle's location could not be retrieved. Please try again later.", message(dialog()));
        open(VehicleLocateActivity.class, "1HGCV1F30LA000004");
        assertEquals("The vehicle's location could not be retrieved. Please try again later.", message(dialog()));
    }

    @Test
    public void dcFastChargeStartsAndStopsThePreconditioningOnTheBackend() {
        open(DCFastChargeActivity.class, VIN);
        assertEquals("Inactive", text(R.id.txt_battery_conditioning_status));
        // The same button starts and stops preconditioning, and its label follows the state stored
        // on the backend.
        click(R.id.btn_dc_fast_charge_action);
        assertEquals("ACTIVE", backend.preconditioning(VIN));
        assertEquals("Active", text(R.id.txt_battery_conditioning_status));
        assertEquals("Stop Battery Preconditioning", text(R.id.btn_dc_fast_charge_action));
        click(R.id.btn_dc_fast_charge_action);
        assertEquals("INACTIVE", backend.preconditioning(VIN));
        assertEquals("Start Battery Preconditioning", text(R.id.btn_dc_fast_charge_action));
    }

    @Test
    public void dcFastChargeOnAnUnreachableOrUnequippedVehicle() {
        open(DCFastChargeActivity.class, OFFLINE_VIN);
        click(R.id.btn_dc_fast_charge_action);
        assertEquals("The vehicle could not be reached", message(dialog()));
        // The label still offers Stop, because the failed call leaves the shown state as it was.
        assertEquals("Stop Battery Preconditioning", text(R.id.btn_dc_fast_charge_action));

        open(DCFastChargeActivity.class, "1HGCV1F30LA000002");
        assertEquals("Unavailable", text(R.id.txt_battery_conditioning_status));
        // A vehicle without the feature shows Unavailable and its action button is disabled.
        assertFalse(activity.findViewById(R.id.btn_dc_fast_charge_action).isEnabled());
    }
}
