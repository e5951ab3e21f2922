/*
 * Shows the ZIP or postal code verification fragment under a toolbar whose title depends on the
 * vehicle's country, and owns the Next action in the options menu. onCreate reads the VIN extra,
 * sets up the toolbar, and then attaches or reuses the fragment and wires a presenter to it. Next
 * starts disabled and is switched through setNextEnabled. Tapping Next asks the fragment to
 * submit. Back returns to the dashboard as the new task root, while the toolbar's up arrow only
 * finishes this screen.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.VerifyZipAndEmailFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import binder.ZipPresenterBinder;

import presenter.VerifyZipPresenter;

import base.BaseActivity;

import vehicle.StateNameResolver;

import listener.EnrollmentListener;

/**
 * The type Verify zip and email activity.
 */
public class VerifyZipAndEmailActivity extends BaseActivity implements EnrollmentListener {

    private VerifyZipAndEmailFragment verifyFragment;
    /**
     * Comes from the "VIN" extra and stays null when the intent has no extras; in that case null
     * is passed to the vehicle lookup.
     */
    private String vin;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setNextEnabled checks it.
     */
    private MenuItem nextMenuItem;

    private void initFragment() {
        // Looking up by tag first reuses a fragment restored after recreation instead of adding a
        // second copy to the same container.
        verifyFragment = (VerifyZipAndEmailFragment) getSupportFragmentManager().findFragmentByTag("verify_ZIP_tag");
        if (verifyFragment == null) {
            verifyFragment = VerifyZipAndEmailFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), verifyFragment, R.id.subscriptionContainer, "verify_ZIP_tag");
        }

        // A new presenter is built for the fragment on every call, even when the fragment was
        // reused; the binder instance is not stored.
        VerifyZipPresenter presenter = new VerifyZipPresenter(verifyFragment);
        new ZipPresenterBinder(presenter);
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);


            // "US" in any letter case gives the ZIP label; anything else, including an empty or
            // null code, gives the postal code label.
            final String countryCoded = StateNameResolver.getVehicleByVin(vin).getCountryCoded();

            if (!TextUtils.isEmpty(countryCoded) && countryCoded.equalsIgnoreCase("US")) {
                getSupportActionBar().setTitle(getString(R.string.verify_zip_label));

            } else {
                getSupportActionBar().setTitle(getString(R.string.verify_postalcode_label));
            }

        }
    }

    @Override
    public void showError(final String errorMessage) {
        //noop
    }

    @Override
    public void setNextEnabled(boolean isEnabled) {
        if (nextMenuItem != null) {
            // Alpha 255 is opaque and 50 is about a fifth of that, so a disabled Next icon looks
            // greyed out as well as ignoring taps.
            nextMenuItem.getIcon().setAlpha(isEnabled ? 255 : 50);
            nextMenuItem.setEnabled(isEnabled);
        }
    }

    @Override
    protected void onAction(Object data, int event) {
        //NO-OP
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back opens the dashboard, and finishAffinity closes this activity and the ones below it
        // in the task.
        Intent intent = new Intent(this, DashBoardActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_subscription_status);

        // vin must be read before initToolbar, which looks up the vehicle by it to choose the
        // title.
        if (getIntent().getExtras() != null) {
            vin = getIntent().getStringExtra("VIN");
        }
        initToolbar();
        initFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);

        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up arrow only finishes this screen, unlike the back button.
            finish();
        } else if (itemId == R.id.action_next) {
            verifyFragment = (VerifyZipAndEmailFragment) getSupportFragmentManager().findFragmentByTag("verify_ZIP_tag");
            // The fragment is submitted only when it is added and visible, so a fragment without a
            // live view is never called.
            if (verifyFragment != null && verifyFragment.isAdded() && verifyFragment.isVisible()) {
                verifyFragment.submitVerification();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initFragment having set verifyFragment during onCreate.
        verifyFragment.updateVerifyButton();
    }
}
