/*
 * Sets up the geofence map step: it picks the add or edit title, reuses or adds the map fragment,
 * and ties a presenter to it. While started, it asks for fused location updates on the main thread
 * and hands the first fix to the fragment. The locationReady flag blocks later fixes, and
 * setLocationReady(false) lets the next one through again.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.AddGeoFenceFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;
import q20.AddGeoFencePresenter;

/**
 * Hosts the map step of a geofence. It follows the device's location until the step has one:
 * the first fix draws the new geofence there (or shows the saved one).
 */
public class AddGeoFenceActivity extends BaseActivity {
    private AddGeoFenceFragment fragment;
    private FusedLocationProviderClient locationClient;
    /**
     * Shared by the callback and setLocationReady. Both run on the main thread, because updates
     * are delivered on the main looper.
     */
    private boolean locationReady;
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // A result without a last location is skipped. The flag is set before setupLocation,
            // so only one fix is passed on.
            if (!locationReady && result.getLastLocation() != null) {
                locationReady = true;
                fragment.setupLocation(result.getLastLocation());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgeofence);
        Toolbar toolbar = findViewById(R.id.toolbar_add_geofence);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        // The comparison ignores case, so any casing of the update tag gives the edit title. A
        // missing extra gives the add title.
        boolean update = "updategeofencetovehicle".equalsIgnoreCase(getIntent().getStringExtra("entrytaggeofence"));
        getSupportActionBar().setTitle(getString(update ? R.string.edit_geofence_title : R.string.add_geofence_title));
        fragment = (AddGeoFenceFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only on a first start.
        if (fragment == null) {
            fragment = AddGeoFenceFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
        new AddGeoFencePresenter(fragment);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /** The map step has the device's location. */
    public void setLocationReady(boolean ready) {
        locationReady = ready;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Without location permission the request throws SecurityException, which is only
            // logged. The fragment then gets no location from here.
            locationClient.requestLocationUpdates(new LocationRequest(), locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            AppUtils.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the request in onStart, so no updates arrive while the screen is
        // stopped.
        locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the fragment handles home (back to the results, or leave) and Next
        return false;
    }

    @Override
    protected void onAction(Object data, int action) {
    }
}
