/*
 * Robolectric tests of the dealer search in MapSearchActivity, opened with entry flag 3 and a VIN,
 * then fed a simulated GPS fix and checked through the map centre, the marker list, the dealer
 * details and their actions. openDealerSearch stores the controller in map and the screen in the
 * inherited activity field, and chooseMarker opens a dealer's details. Tests call them in that
 * order, since the details views exist only after a marker is chosen. Favourites and places sent
 * to the car are read back from the inherited backend.
 */
package com.ralvivia.common.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.map.view.activity.MapSearchActivity;
import com.ralvivia.common.module.map.view.fragment.DealerDetailsFragment;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapSearchFlowTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000001";       // embedded navigation, online
    private static final String MY17_VIN = "1HGCV1F30LA000003";  // no safety and security subscription
    /**
     * Kept so a test can recreate the same activity instance through its controller.
     */
    private ActivityController<MapSearchActivity> map;

    /** The dealer search (entry flag 3) for the vehicle, with the device at the given point. */
    private void openDealerSearch(String vin, double lat, double lng) {
        // Permission is granted before the activity is built; the last test leaves it out and
        // answers the request with a denial instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSearchActivity.class)
                .putExtra("entryFlag", (byte) 3).putExtra("vin", vin);
        map = Robolectric.buildActivity(MapSearchActivity.class, intent).setup();
        activity = map.get();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The fix is sent only after setup and idle, so it goes to location listeners the screen
        // registered with the shadow LocationManager on start.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    private void chooseMarker(int row) {
        ListView markers = activity.findViewById(R.id.lv_map_markers);
        // getChildAt indexes the currently shown children, so a row number matches an adapter
        // position only while the list is scrolled to the top; the row number is passed as both
        // position and id.
        markers.performItemClick(markers.getChildAt(row), row, row);
        idle();
    }

    @Test
    public void theDevicesLocationCentresTheMapAndItsDealersOpenTheirDetails() {
        openDealerSearch(VIN, 33.8400, -118.3400);

        // The fix at 33.84, -118.34 is shown rounded to four decimals.
        assertEquals("Map centred on 33.8400, -118.3400", text(R.id.tv_map_center));
        ListView markers = activity.findViewById(R.id.lv_map_markers);
        assertEquals(3, markers.getAdapter().getCount());
        // The adapter's first item starts with the dealer name, and that first row is the dealer
        // chooseMarker(0) opens below.
        assertTrue(markers.getAdapter().getItem(0).toString().startsWith("Harbor Motors"));

        chooseMarker(0);

        assertEquals("Harbor Motors", text(R.id.dealer_name));
        assertEquals("Your Dealer \u2022 Torrance", text(R.id.dealer_place));
        assertEquals("1200 Harbor Blvd, Torrance, CA 90501", text(R.id.dealer_address));
        // The phone number is shown formatted but, as the next test shows, dialled as digits only.
        assertEquals("(310) 555-0100", text(R.id.phone_number_text));
    }

    @Test
    public void theDealersActionsOpenTheirIntentsAndSendItToTheCar() {
        openDealerSearch(VIN, 33.8400, -118.3400);
        chooseMarker(0);

        click(R.id.call);
        assertEquals("tel:3105550100", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.website);
        assertEquals("https://harbor-motors.example", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.directions);
        // Directions point at the dealer's own coordinates, not the device's 33.8400, -118.3400;
        // only the URI's prefix is compared.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:33.8358,-118.3406"));

        click(R.id.btnShareToCar);
        // Sending to the car passes the dealer id D-1001 for this VIN to the backend, and the
        // button label changes to confirm it.
        assertEquals("D-1001", backend.sentPlace(VIN));
        assertEquals(activity.getString(R.string.map_sent_to_car), text(R.id.btnShareToCar));
    }

    @Test
    public void favouritesAreSavedOnTheBackendUpToItsLimit() {
        openDealerSearch(VIN, 33.8400, -118.3400);
        chooseMarker(0);
        // The favourite button toggles: add gives [D-1001], remove gives [], and a third click
        // adds D-1001 back.
        click(R.id.favourite);
        assertEquals(List.of("D-1001"), backend.favourites());
        assertEquals(activity.getString(R.string.map_details_icon_favorited), text(R.id.text_fav));
        click(R.id.favourite);
        assertEquals(List.of(), backend.favourites());
        click(R.id.favourite);

        activity.onBackPressed();
        idle();
        // Each reopening builds a fresh screen, so the count below comes from the backend. Trace:
        // D-1001 is saved, row 1 adds a second favourite, and row 2 is refused with the
        // add_fail_label dialog, leaving two.
        openDealerSearch(VIN, 33.8400, -118.3400);
        chooseMarker(1);
        click(R.id.favourite);
        openDealerSearch(VIN, 33.8400, -118.3400);
        chooseMarker(2);
        click(R.id.favourite);

        assertEquals(activity.getString(R.string.add_fail_label), message(dialog()));
        assertEquals(2, backend.favourites().size());
    }

    @Test
    public void aDealerWithoutOnlineSchedulingBoundAfterOneWithItIsCalledToSchedule() {
        openDealerSearch(VIN, 33.8400, -118.3400);
        chooseMarker(0);
        // The details fragment is found by the tag equal to its class's simple name.
        DealerDetailsFragment details = (DealerDetailsFragment) ((MapSearchActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(DealerDetailsFragment.class.getSimpleName());

        // Rebinds the open details to a dealer whose JSON has no scheduling fields, which hides
        // the schedule type and makes the schedule button dial the dealer's phone.
        details.bindDealer(new Gson().fromJson("{\"id\":\"D-1002\",\"name\":\"Valley Auto Center\",\"address\":\"455 Valley Dr\","
                + "\"city\":\"Gardena\",\"state\":\"CA\",\"zip\":\"90248\",\"phone\":\"3105550111\"}", VmPOusModel.class));
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.dealer_schedule_type).getVisibility());
        click(R.id.btnScheduleService);
        assertEquals("tel:3105550111", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The details have no presenter after recreation, so they restart the app from the dashboard. */
    @Test
    public void turningTheScreenWithADealersDetailsOpenRestartsFromTheDashboard() {
        openDealerSearch(VIN, 33.8400, -118.3400);
        chooseMarker(0);

        recreate(map);

        assertEquals(DashBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutItsSubscriptionTheVehicleGetsNoSendToCar() {
        openDealerSearch(MY17_VIN, 33.8400, -118.3400);
        chooseMarker(0);

        // For this vehicle both send-to-car and favourite stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnShareToCar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favourite).getVisibility());
    }

    @Test
    public void withoutTheLocationPermissionTheMapOpensOnTheDefaultPoint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSearchActivity.class)
                .putExtra("entryFlag", (byte) 3).putExtra("vin", VIN);
        MapSearchActivity map = Robolectric.buildActivity(MapSearchActivity.class, intent).setup().get();
        activity = map;
        idle();

        // The permission result is delivered by hand with a denial, since this test never grants
        // fine location.
        map.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();

        assertEquals("Map centred on 0.0000, 0.0000", text(R.id.tv_map_center));
        // The progress bar is also expected to be hidden after the denial, with the map at 0, 0.
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_progress_bar).getVisibility());
    }
}
