/*
 * Hosts the vehicle data sharing fragment, passing it the intent extras, below a flat toolbar. Up
 * is routed through onBackPressed, which finishes only when the tagged fragment is the sole added
 * fragment and otherwise pops the back stack. The options menu is left empty. showFragment always
 * hands the fragment to FragmentUtils.addFragment and then builds a presenter around a fresh view
 * wrapper.
 */
package com.ralvivia.common.module.dtcu.onlinestore.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.VehicleDataSharingFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import views.VehicleDataSharingView;
import presenters.VehicleDataSharingPresenter;

public class VehicleDataSharingActivity extends BaseActivity {

    /**
     * Taken straight from getExtras, so it is null when the intent has no extras.
     */
    Bundle args;
    Toolbar toolbar;

    @Override
    protected void onAction(Object data, int action) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinestore_vehicle_data_sharing);

        toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, because it reads getSupportActionBar and does nothing
        // while that is null.
        setupActionBar(toolbar);
        if (getIntent() != null) {
            args = getIntent().getExtras();
        }
        showFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu.
        return true;
    }

    private void setupActionBar(Toolbar toolbar) {

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            // Zero elevation removes the action bar shadow.
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getResources().getString(R.string.vehicle_data_sharing_label));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up takes the same path as the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes only when the tagged fragment is present and added and getFragments() returns exactly one
     * element. Any other state pops the back stack.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager()
                .findFragmentByTag(VehicleDataSharingFragment.TAG) != null
                && getSupportFragmentManager()
                .findFragmentByTag(VehicleDataSharingFragment.TAG).isAdded()
                && getSupportFragmentManager().getFragments().size() == 1) {
            finish();
        } else {
            // With an empty back stack, popBackStackImmediate does nothing, so back has no effect
            // in that state.
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    public void showFragment() {
        VehicleDataSharingFragment vehicleDataSharingFragment = (VehicleDataSharingFragment) getSupportFragmentManager()
                .findFragmentByTag(VehicleDataSharingFragment.TAG);

        // An existing fragment is reused, but FragmentUtils.addFragment is still called for it,
        // as it is for a new one.
        if (vehicleDataSharingFragment == null) {
            vehicleDataSharingFragment = VehicleDataSharingFragment.newInstance(args);
        }

        FragmentUtils.addFragment(getSupportFragmentManager(), vehicleDataSharingFragment,
                R.id.contentFrame, VehicleDataSharingFragment.TAG);
        // A new presenter is created on each call, around a view wrapper for the fragment that was
        // just added.
        new VehicleDataSharingPresenter(
                new VehicleDataSharingView(vehicleDataSharingFragment));
    }
}
