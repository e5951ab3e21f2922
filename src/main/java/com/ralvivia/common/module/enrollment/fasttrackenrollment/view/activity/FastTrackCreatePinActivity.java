/*
 * Runs a two-step PIN creation. The PIN fragment, created with the intent's VIN, first takes a PIN
 * and then takes the same PIN again in re-enter mode. The toolbar's Next item is enabled only
 * while setNextEnabled(true) is in effect. Next moves the fragment from first entry to re-entry,
 * and the fragment's handlePinSubmitted is called on each press. showSetUpCompletion adds a
 * completion fragment to the same container. Hardware back and Up both use navigateBack, and
 * hardware back is ignored while the progress layout is visible.
 */
package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentPinFragment;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment.FastTrackSetUpCompletionFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import enrollmentview.SelfEnrollPinView;
import fasttracknavigation.FastTrackNavigator;
import base.BaseActivity;
import fasttrackcontract.CreatePinView;
import enrollmentpresenter.SelfEnrollPinPresenter;

public class FastTrackCreatePinActivity extends BaseActivity implements CreatePinView {

    /**
     * Set in initFragment; onBackPressed and setNextEnabled use this field, while
     * onOptionsItemSelected looks the fragment up again by tag.
     */
    SelfEnrollmentPinFragment fragment;
    MenuItem nextMenuItem;
    private Toolbar toolbar;
    private LinearLayout progressLayout;

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    public void onBackPressed() {
        // Blocks back while the progress layout is on screen.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        AppUtils.hideKeyboard(this);
        navigateBack(fragment);
        // Next is disabled after any back step. If the menu does not exist yet, setNextEnabled
        // clears the PIN instead.
        setNextEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        toolbar = findViewById(R.id.toolbar_create_pin);
        progressLayout = findViewById(R.id.layout_progressbar);
        setupActionBar();
        initFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // Alpha runs from 0 to 255, so 50 draws the icon at about 20% opacity to show that Next is
        // disabled.
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setNextEnabled(boolean valid) {
        if (nextMenuItem != null) {
            // For example, valid=true gives full opacity 255 and enables the item; false gives 50
            // and disables it.
            nextMenuItem.getIcon().setAlpha(valid ? 255 : 50);
            nextMenuItem.setEnabled(valid);
        }else{
            // Before the menu is inflated there is no item to update, so the current PIN is
            // cleared instead; this requires fragment to be non-null.
            fragment.clearPin();
        }
    }

    @Override
    public void showSetUpCompletion(String message) {
        // The lookup by tag prevents a second completion fragment from being added when one
        // already exists.
        FastTrackSetUpCompletionFragment setUpCompletionFragment = (FastTrackSetUpCompletionFragment) getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment");
        if (setUpCompletionFragment == null) {
            final FastTrackSetUpCompletionFragment fastTrackSetUpCompletionFragment = FastTrackSetUpCompletionFragment.newInstance(message);
            FragmentUtils.addFragment(getSupportFragmentManager(), fastTrackSetUpCompletionFragment, R.id.createPinContentFrame, "fast_set_up_completion_fragment");
        }
        AppUtils.hideKeyboard(this);
    }

    public void initFragment(){
        fragment = (SelfEnrollmentPinFragment) getSupportFragmentManager().findFragmentByTag("fast_track_create_pin_fragment");
        if (fragment == null) {
            // The first argument is null and the VIN comes from the intent; getStringExtra returns
            // null when the extra is absent.
            fragment = SelfEnrollmentPinFragment.newInstance(null, getIntent().getStringExtra("VIN"));
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.createPinContentFrame, "fast_track_create_pin_fragment");
        }
        // The delegate wraps the found or new fragment, and the presenter is constructed without
        // being stored here.
        SelfEnrollPinView viewDelegate = new SelfEnrollPinView(fragment);
        new SelfEnrollPinPresenter(viewDelegate);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.create_pin));
        }
    }

    public void setActionBarTitle(String title) {
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // This local variable shadows the field and is looked up again by tag on each selection.
        SelfEnrollmentPinFragment fragment = (SelfEnrollmentPinFragment) getSupportFragmentManager().findFragmentByTag("fast_track_create_pin_fragment");
        if (id == android.R.id.home) {
            if (fragment != null) {
                navigateBack(fragment);
                AppUtils.hideKeyboard(this);
            }
            // Next is disabled on Up even when no PIN fragment is found.
            setNextEnabled(false);
        }
        if (id == R.id.action_next) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                // On first entry, Next disables itself, clears the PIN and retitles the screen for
                // re-entry before handlePinSubmitted runs. In re-enter mode only
                // handlePinSubmitted runs.
                if (!fragment.isReenterMode()) {
                    setNextEnabled(false);
                    fragment.clearPin();
                    setActionBarTitle(getString(R.string.reset_pin_enter_pin_page_reenter_pin));
                    AppUtils.hideKeyboard(this);
                }
                fragment.handlePinSubmitted();
            }
        }
        return true;
    }

    private void navigateBack(SelfEnrollmentPinFragment fragment) {
        AppUtils.hideKeyboard(this);
        // When the completion fragment is the only fragment and is attached, back pops it and
        // hands off to FastTrackNavigator instead of finishing. The PIN fragment is off screen
        // then, so this comes before its check.
        if (getSupportFragmentManager().getFragments().size() == 1 && getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment") != null &&
                getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment").isAdded()) {
            // popBackStack only queues the pop, so it is still pending when the navigator is
            // called.
            getSupportFragmentManager().popBackStack();
            FastTrackNavigator.returnFromSetUpCompletion(this);
            return;
        }
        // Acts only while the PIN fragment is added and visible. From re-enter mode it restores
        // the first-step title, heading, empty PIN and hidden error; from first entry it finishes
        // the activity.
        if (fragment.isAdded() && fragment.isVisible()) {
            if (fragment.isReenterMode()) {
                setActionBarTitle(getString(R.string.create_pin));
                fragment.setHeadingText(getString(R.string.create_pin_desc));
                fragment.clearPin();
                fragment.setErrorVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }
}
