/*
 * Hosts the PIN fragment and runs a two-step flow: enter a PIN, then re-enter it. The toolbar Next
 * item moves forward a step, and back or up moves back a step. The fragment is found or added
 * under "clarity_create_pin_fragment", wrapped in a view object and handed to a new presenter, and
 * it toggles Next through setNextEnabled. From the re-enter step, back and up return to the first
 * entry; from the first entry they close the screen.
 */
package com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentPinFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import enrollmentpresenter.SelfEnrollPinPresenter;
import enrollmentview.SelfEnrollPinView;
import uw.SelectNameMatcher;

public class ClarityCreatePinActivity extends BaseActivity implements SelectNameMatcher {

    private Toolbar toolbar;
    MenuItem nextMenuItem;
    /**
     * Refreshed by tag lookup in onOptionsItemSelected, so it follows whichever instance the
     * fragment manager holds.
     */
    SelfEnrollmentPinFragment pinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        this.initToolbar();
        this.initFragment();
    }


    @Override
    protected void onAction(Object data, int flags) {

    }

    private void initToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar_create_pin);
        setSupportActionBar(this.toolbar);
        if (this.toolbar != null && this.getSupportActionBar() != null) {
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            this.getSupportActionBar().setTitle(getString(R.string.create_pin));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        // Next starts dimmed (alpha 50 of 255) and disabled; the fragment enables it once its
        // input allows.
        nextMenuItem = menu.findItem(R.id.action_next);
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        pinFragment = (SelfEnrollmentPinFragment) getSupportFragmentManager().findFragmentByTag("clarity_create_pin_fragment");

        AppUtils.hideKeyboard(this);
        // Up acts like back: resetPinFragment steps back or finishes, and Next is disabled for the
        // fresh entry.
        if (id == android.R.id.home) {
            resetPinFragment(pinFragment);
            setNextEnabled(false);
            if (pinFragment != null) {
                pinFragment.showKeyboard();
            }
        } else if (id == R.id.action_next) {
            if (pinFragment != null && pinFragment.isAdded() && pinFragment.isVisible()) {
                // In the first-entry step the screen switches to re-entry (Next disabled, PIN
                // cleared, re-enter title, keyboard shown) before handlePinSubmitted runs; in the
                // re-enter step only handlePinSubmitted runs.
                if (!pinFragment.isReenterMode()) {
                    setNextEnabled(false);
                    pinFragment.clearPin();
                    setToolbarTitle(getString(R.string.reset_pin_enter_pin_page_reenter_pin));
                    pinFragment.showKeyboard();
                }
                pinFragment.handlePinSubmitted();
            }
        }
        return true;
    }

    public void initFragment() {
        // Reusing the tagged fragment after recreation keeps a second copy from being added; the
        // view and presenter wiring is still rebuilt on every onCreate.
        pinFragment = (SelfEnrollmentPinFragment) this.getSupportFragmentManager().findFragmentByTag("clarity_create_pin_fragment");
        if (pinFragment == null) {
            // The VIN comes from the intent's "VIN" extra; the first argument is passed as null.
            pinFragment = SelfEnrollmentPinFragment.newInstance(null, getIntent().getStringExtra("VIN"));
            FragmentUtils.addFragment(this.getSupportFragmentManager(), pinFragment, R.id.createPinContentFrame, "clarity_create_pin_fragment");
        }
        SelfEnrollPinView pinCreationView = new SelfEnrollPinView(pinFragment);
        new SelfEnrollPinPresenter(pinCreationView);
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(this);
        resetPinFragment(pinFragment);
        setNextEnabled(false);
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    // Returns from the re-enter step to the first PIN entry, or closes the screen
    private void resetPinFragment(SelfEnrollmentPinFragment pinFragment) {
        // Acts only on an attached, visible fragment; otherwise back and up change nothing here.
        if (pinFragment != null && pinFragment.isAdded() && pinFragment.isVisible()) {
            if (pinFragment.isReenterMode()) {
                this.setToolbarTitle(this.getString(R.string.create_pin));
                pinFragment.setHeadingText(this.getString(R.string.create_pin_desc));
                pinFragment.clearPin();
                pinFragment.setErrorVisibility(View.GONE);
                pinFragment.showKeyboard();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void setNextEnabled(boolean isEnabled) {
        // Before the menu exists there is no item to update, and the fragment's PIN is cleared
        // instead.
        if (nextMenuItem != null) {
            nextMenuItem.getIcon().setAlpha(isEnabled ? 255 : 50);
            nextMenuItem.setEnabled(isEnabled);
        } else {
            pinFragment.clearPin();
        }
    }

    @Override
    public void onEmailEntered(String email) {

    }
}
