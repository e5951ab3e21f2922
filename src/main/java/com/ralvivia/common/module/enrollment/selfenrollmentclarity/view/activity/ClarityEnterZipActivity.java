/*
 * Hosts the ZIP entry screen of the self-enrollment flow for the VIN in the intent. It titles the
 * toolbar by the vehicle's country, adds or reuses the entry fragment, wraps it in a
 * SelfEnrollZipView and hands that to a new SelfEnrollZipPresenter. The fragment reports whether
 * its input is complete through setNextEnabled, and the Next item calls the fragment's submitZip.
 */
package com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollEnterZipFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import enrollmentpresenter.SelfEnrollZipPresenter;
import enrollmentview.SelfEnrollZipView;
import vehicle.StateNameResolver;

import uw.SelectNameMatcher;

/**
 * Hosts SelfEnrollEnterZipFragment under the tag "clarity_enroll_enter_zip_fragment" and owns the
 * Next item the fragment enables.
 */
public class ClarityEnterZipActivity extends BaseActivity implements SelectNameMatcher {
    private MenuItem nextMenuItem;
    private SelfEnrollEnterZipFragment enterZipFragment;
    private String vin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_subscription_status);
        // vin has to be set before initToolbar, which looks up the vehicle's country with it;
        // without extras it stays null.
        if (getIntent().getExtras() != null) {
            vin = getIntent().getStringExtra("VIN");
        }

        initToolbar();
        initFragment();
    }

    private void initFragment() {
        // Reusing the tagged fragment after recreation keeps a duplicate from being added, while
        // the view wrapper and presenter are rebuilt on every onCreate.
        enterZipFragment = (SelfEnrollEnterZipFragment) getSupportFragmentManager().findFragmentByTag("clarity_enroll_enter_zip_fragment");
        if (enterZipFragment == null) {
            enterZipFragment = SelfEnrollEnterZipFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), enterZipFragment, R.id.subscriptionContainer, "clarity_enroll_enter_zip_fragment");
        }
        SelfEnrollZipView enterZipView = new SelfEnrollZipView(enterZipFragment);
        new SelfEnrollZipPresenter(enterZipView);
    }

    @Override
    protected void onAction(Object data, int flags) {
    }

    private void initToolbar() {
        Toolbar toolbar = this.findViewById(R.id.enrollment_toolbar);
        this.setSupportActionBar(toolbar);
        if (toolbar != null && this.getSupportActionBar() != null) {
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            // "US" in any case selects the ZIP title; every other code, including empty, selects
            // the postal-code title.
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
        // Next starts dimmed to alpha 50 of 255 and disabled; setNextEnabled later raises it to
        // 255 and enables it.
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_next) {
            // The fragment is fetched again by tag, and submitZip runs only while it is added and
            // visible, so a tap during a transition does nothing.
            enterZipFragment = (SelfEnrollEnterZipFragment) getSupportFragmentManager().findFragmentByTag("clarity_enroll_enter_zip_fragment");
            if (enterZipFragment != null && enterZipFragment.isAdded() && enterZipFragment.isVisible()) {
                enterZipFragment.submitZip();
            }
        }

        return true;
    }

    @Override
    public void setNextEnabled(boolean isEnabled) {
        // Updates from the fragment that arrive before the menu exists are dropped.
        if (nextMenuItem != null) {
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
        // Recomputes the Next state from the fragment's current input each time the screen returns
        // to the foreground.
        enterZipFragment.updateNextButtonState();
    }
}
