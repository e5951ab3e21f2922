package com.ralvivia.common.module.dtcu.chargeschedule.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvivia.common.module.dtcu.chargeschedule.view.fragment.VehicleLocateFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import presenters.VehicleLocatePresenterImpl;
import vehiclelocate.VehicleLocateNavigator;

/**
 * Host of the vehicle's last position on the map (extra "VIN"); "set home location" makes it the
 * home charge location and returns to the screen that opened it.
 */
public class VehicleLocateActivity extends ChargeScheduleHostActivity implements VehicleLocateNavigator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_schedule);
        loadVehicle(() -> loader.loadLocation(vin, this::showScreen, this::onLoadFailed));
    }

    private void showScreen() {
        VehicleLocateFragment fragment = VehicleLocateFragment.newInstance();
        new VehicleLocatePresenterImpl(fragment, vin);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
    }

    @Override
    public void closeLocationScreen() {
        setResult(RESULT_OK);
        finish();
    }

    /** Opened on its own, no charge schedule waits for it: it opens the vehicle's. */
    @Override
    public void navigateHome() {
        if (getCallingActivity() == null) {
            startActivity(new Intent(this, CommuteScheduleActivity.class).putExtra("VIN", vin));
        }
    }
}
