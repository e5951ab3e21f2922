/*
 * Hosts PIN creation in two phases: enter a PIN, then re-enter it. The first Next switches to the
 * re-enter phase and then passes the submission to the fragment. Back from the re-enter phase
 * returns to the enter phase. Back from the enter phase leaves, either by popping to the
 * fast-setup completion or by finishing. Back is ignored while the progress layout is visible, and
 * every handled back disables Next.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentPinFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import enrollmentpresenter.SelfEnrollPinPresenter;
import enrollmentview.SelfEnrollPinView;
import fastsetup.FastSetupNavigator;
import base.BaseActivity;
import enrollmentmenu.NextButtonView;

public class SelfEnrollmentPinActivity extends BaseActivity implements NextButtonView {

    MenuItem actionNextItem;
    SelfEnrollmentPinFragment pinFragment;
    private Toolbar toolbar;
    private String retryFlag;
    private String vin;
    /**
     * While this layout is visible, onBackPressed returns at once.
     */
    private LinearLayout progressLayout;

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    public void onBackPressed() {
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // pinFragment is set by setupFragment in onCreate and is dereferenced here without a
        // check.
        pinFragment.showKeyboard();
        handlePinBack(pinFragment);
        // Next is disabled after every handled back, so the user must enter a PIN again before
        // continuing.
        setNextEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        setupToolbar();
        progressLayout = findViewById(R.id.layout_progressbar);
        // Extras must be read before setupFragment, which passes retryFlag and vin to newInstance.
        readIntentExtras();
        setupFragment();

    }

    /**
     * Beyond showing the keyboard, acts only while the fragment is added and visible.
     */
    private void handlePinBack(SelfEnrollmentPinFragment enrollmentPinFragment) {

        enrollmentPinFragment.showKeyboard();
        if (enrollmentPinFragment.isAdded() && enrollmentPinFragment.isVisible()) {

            // In the re-enter phase, back restores the enter phase's title and heading, clears the
            // PIN, hides the error and stays on the screen.
            if (enrollmentPinFragment.isReenterMode()) {
                //update toolbar heading
                setToolbarTitle(getString(R.string.create_pin));
                enrollmentPinFragment.setHeadingText(getString(R.string.create_pin_desc));
                enrollmentPinFragment.clearPin();
                enrollmentPinFragment.setErrorVisibility(View.GONE);
            } else {

                // number of fragments currently added
                int fragmentCount = getSupportFragmentManager().getFragments().size();
                // Pops and shows the fast-setup completion only when exactly one fragment is added
                // and the completion fragment exists under its tag and is added. In every other
                // case, for example two added fragments, the activity finishes.
                if (fragmentCount == 1 && (getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment") != null)
                        && getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment").isAdded()) {

                    getSupportFragmentManager().popBackStack();
                    FastSetupNavigator.showCompletion(this);

                } else {
                    finish();
                }
            }
        }
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar_create_pin);
        setSupportActionBar(toolbar);

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.create_pin));
        }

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

        // Looked up by tag on each selection, so the current instance is used. It may be null.
        pinFragment = (SelfEnrollmentPinFragment) getSupportFragmentManager().findFragmentByTag("self_enrollment_pin_fragment");

        if (id == android.R.id.home) {

            handlePinBack(pinFragment);

            setNextEnabled(false);

            if (pinFragment != null) {
                pinFragment.showKeyboard();
            }

        } else if (id == R.id.action_next) {

            if (pinFragment != null && pinFragment.isAdded() && pinFragment.isVisible()) {
                // The first Next, outside re-enter mode, disables Next, clears the PIN, switches
                // the title and shows the keyboard before handing off. In re-enter mode only
                // handlePinSubmitted runs.
                if (!pinFragment.isReenterMode()) {

                    setNextEnabled(false);
                    pinFragment.clearPin();
                    setToolbarTitle(getString(R.string.reset_pin_enter_pin_page_reenter_pin));
                    pinFragment.showKeyboard();
                }

                pinFragment.handlePinSubmitted();
            }

        }

        // Returns true for every item, so nothing reaches super.
        return true;
    }

    /**
     * This method will set up the pin creation content.
     */
    public void setupFragment() {

        pinFragment = (SelfEnrollmentPinFragment) getSupportFragmentManager()
                .findFragmentByTag("self_enrollment_pin_fragment");

        if (pinFragment == null) {
            // Passes the retryFlag and vin read by readIntentExtras. A fragment that is reused
            // keeps the values it was created with.
            pinFragment = SelfEnrollmentPinFragment.newInstance(retryFlag, vin);
            FragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    pinFragment,
                    R.id.createPinContentFrame,
                    "self_enrollment_pin_fragment");
        }
        SelfEnrollPinView pinCreationView = new SelfEnrollPinView(pinFragment);
        new SelfEnrollPinPresenter(pinCreationView);
    }

    public void setToolbarTitle(String title) {

        // The title changes only when the toolbar was found and installed as the action bar.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (actionNextItem != null) {
            actionNextItem.getIcon().setAlpha(enabled ? 255 : 50);
            actionNextItem.setEnabled(enabled);
        } else {
            // Before the menu exists, both true and false clear the PIN instead of changing the
            // button. pinFragment is dereferenced here.
            pinFragment.clearPin();
        }

    }

    public void readIntentExtras() {

        Intent intent = getIntent();

        // retryFlag is set only when the retry extra is present, and vin only when "VIN" is
        // present. Otherwise both stay null and reach the fragment as null.
        if (getIntent() != null && getIntent().hasExtra("KEY_INTENT_RETRY_ENROLLMENT")) {
            retryFlag = intent.getStringExtra("KEY_INTENT_RETRY_ENROLLMENT");
        }

        if (getIntent() != null) {
            if (intent.hasExtra("VIN")) {
                vin = intent.getStringExtra("VIN");
            }
        }
    }
}
