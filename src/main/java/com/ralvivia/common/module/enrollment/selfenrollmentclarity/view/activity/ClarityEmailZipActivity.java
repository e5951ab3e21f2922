/*
 * Hosts the email-and-ZIP verification screen for the VIN in the intent. It titles the toolbar by
 * the vehicle's country, adds or reuses the verification fragment, and wires it to a
 * VerifyZipPresenter passed to a ZipPresenterBinder. The fragment reports field validity through
 * setNextEnabled, and the Next item calls the fragment's submitVerification.
 */
package com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.VerifyZipAndEmailFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import binder.ZipPresenterBinder;
import presenter.VerifyZipPresenter;
import vehicle.StateNameResolver;

import uw.SelectNameMatcher;

/**
 * Hosts VerifyZipAndEmailFragment under the tag "verify_ZIP_tag" and owns the Next item the fragment
 * enables.
 */
public class ClarityEmailZipActivity extends BaseActivity implements SelectNameMatcher {
    private MenuItem nextMenuItem;
    private VerifyZipAndEmailFragment emailZipFragment;
    private String vin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_subscription_status);
        // vin must be set before initToolbar, whose country lookup uses it; without extras it
        // stays null.
        if (getIntent().getExtras() != null) {
            vin = getIntent().getStringExtra("VIN");
        }

        initToolbar();
        initFragment();
    }

    private void initFragment() {
        // Reusing the tagged fragment after recreation avoids a duplicate; a new presenter and
        // binder are still created on every onCreate.
        emailZipFragment = (VerifyZipAndEmailFragment) getSupportFragmentManager().findFragmentByTag("verify_ZIP_tag");
        if (emailZipFragment == null) {
            emailZipFragment = VerifyZipAndEmailFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), emailZipFragment, R.id.subscriptionContainer, "verify_ZIP_tag");
        }
        VerifyZipPresenter emailZipPresenter = new VerifyZipPresenter(emailZipFragment);
        new ZipPresenterBinder(emailZipPresenter);
    }

    @Override
    protected void onAction(Object data, int flags) {
    }

    private void initToolbar() {
        Toolbar toolbar = this.findViewById(R.id.enrollment_toolbar);
        this.setSupportActionBar(toolbar);
        if(toolbar != null && this.getSupportActionBar() != null) {
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            // "US" in any case selects the ZIP title; any other code, including empty, selects the
            // postal-code title, matching the fragment's own country split.
            String countryCode = StateNameResolver.getVehicleByVin(vin).getCountryCoded();
            if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
                this.getSupportActionBar().setTitle(this.getString(R.string.verify_zip_label));
            } else {
                this.getSupportActionBar().setTitle(this.getString(R.string.verify_postalcode_label));
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // The icon is dimmed to alpha 50 of 255 and the item disabled until the fragment reports
        // valid input.
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        } else if(id == R.id.action_next) {
            // Looked up again by tag so the submission reaches the fragment the manager currently
            // holds, and only while it is added and visible.
            emailZipFragment = (VerifyZipAndEmailFragment) getSupportFragmentManager().findFragmentByTag("verify_ZIP_tag");
            if(emailZipFragment != null && emailZipFragment.isAdded() && emailZipFragment.isVisible()) {
                emailZipFragment.submitVerification();
            }
        }

        return true;
    }

    @Override
    public void setNextEnabled(boolean isEnabled) {
        // Calls made before the menu exists are dropped, and the item keeps its initial disabled
        // state.
        if(nextMenuItem != null) {
            nextMenuItem.getIcon().setAlpha(isEnabled ? 255 : 50);
            nextMenuItem.setEnabled(isEnabled);
        }
    }

    @Override
    public void onEmailEntered(String email) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the Next state from the fields' current text each time the screen resumes,
        // for example after returning from another screen.
        emailZipFragment.updateVerifyButton();
    }
}
