/*
 * Hosts the zip or postal code step of self enrollment. onCreate reads the VIN, titles the toolbar
 * by the vehicle's country, attaches or reuses the tagged fragment with its view and presenter,
 * and records an "ENROLLMENT" event for the VIN. The Next menu item starts dimmed and disabled,
 * and setNextEnabled, from NextButtonView, toggles it. Pressing Next asks the visible fragment to
 * submit the code.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollEnterZipFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import registry.VehicleRegistry;
import enrollmentpresenter.SelfEnrollZipPresenter;
import enrollmentview.SelfEnrollZipView;
import base.BaseActivity;
import vehicle.StateNameResolver;
import enrollmentmenu.NextButtonView;

public class SelfEnrollEnterZipActivity extends BaseActivity implements NextButtonView {

    /**
     * Assigned by setupFragment during onCreate and looked up again on Next. onResume dereferences
     * it, so setupFragment must run first.
     */
    private SelfEnrollEnterZipFragment zipFragment;
    /**
     * Null until the options menu is created. setNextEnabled ignores calls made before then.
     */
    private MenuItem actionNextItem;
    /**
     * Null when the intent has no extras or no "VIN" entry. The country lookup in setupToolbar
     * still receives it.
     */
    private String vin;

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_subscription_status);
        if (getIntent().getExtras() != null) {
            vin = getIntent().getStringExtra("VIN");
        }
        setupToolbar();
        setupFragment();
        // Runs on every onCreate, including recreation, so each creation records another event.
        VehicleRegistry.getInstance().recordEvent("ENROLLMENT", vin);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        actionNextItem = menu.findItem(R.id.action_next);

        //setting disabled drawable
        actionNextItem.getIcon().setAlpha(50);
        actionNextItem.setEnabled(false);
        super.onCreateOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

        } else if (id == R.id.action_next) {

            // Looked up by the same tag that setupFragment adds it under, so the current instance
            // is used. The two tags must stay equal.
            zipFragment = (SelfEnrollEnterZipFragment) getSupportFragmentManager().findFragmentByTag("self_enroll_enter_zip_fragment");

            // Submits only while the fragment is attached and visible. Otherwise Next does
            // nothing.
            if (zipFragment != null && zipFragment.isAdded() && zipFragment.isVisible()) {
                zipFragment.submitZip();
            }
        }

        // Returns true for every item, so nothing reaches super.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the Next button state each time the screen returns to the foreground.
        zipFragment.updateNextButtonState();
    }

    /**
     * Sets up the toolbar and its title according to the vehicle's country.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            // Trace: "US" or "us" selects the zip title. A null, empty or other code selects the
            // postal code title. The vehicle returned by the lookup is dereferenced directly.
            String countryCode = StateNameResolver.getVehicleByVin(vin).getCountryCoded();
            if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
                getSupportActionBar().setTitle(getString(R.string.enter_zip_label));
            } else {
                getSupportActionBar().setTitle(getString(R.string.enter_postalcode_label));
            }

        }
    }

    /**
     * Sets up the zip entry fragment and its presenter.
     */
    private void setupFragment() {

        zipFragment = (SelfEnrollEnterZipFragment) getSupportFragmentManager().findFragmentByTag("self_enroll_enter_zip_fragment");

        // Creates and adds a fragment only when none carries the tag. The view and presenter below
        // are built on every call.
        if (zipFragment == null) {
            zipFragment = SelfEnrollEnterZipFragment.newInstance();
            FragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    zipFragment,
                    R.id.subscriptionContainer, "self_enroll_enter_zip_fragment");
        }

        SelfEnrollZipView enrollmentView = new SelfEnrollZipView(zipFragment);
        new SelfEnrollZipPresenter(enrollmentView);

    }

    @Override
    public void setNextEnabled(boolean enabled) {

        if (actionNextItem != null) {
            // 255 shows the icon fully opaque when enabled, and 50 matches the dim state set in
            // onCreateOptionsMenu.
            actionNextItem.getIcon().setAlpha(enabled ? 255 : 50);
            actionNextItem.setEnabled(enabled);
        }
    }
}
