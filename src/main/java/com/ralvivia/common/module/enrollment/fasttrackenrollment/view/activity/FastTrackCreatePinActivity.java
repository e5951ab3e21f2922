package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment.FastTrackCreatePinFragment;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment.FastTrackSetUpCompletionFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import fasttrackdelegate.CreatePinViewDelegate;
import fasttracknavigation.FastTrackNavigator;
import base.BaseActivity;
import fasttrackcontract.CreatePinView;
import fasttrackpresenter.CreatePinPresenterImpl;

/**
 * Two-step PIN entry, enter then re-enter, inside one fragment. The Next menu item advances the
 * steps, and a completion fragment is shown at the end.
 */
public class FastTrackCreatePinActivity extends BaseActivity implements CreatePinView {

    FastTrackCreatePinFragment fragment;
    MenuItem nextMenuItem;
    private Toolbar toolbar;
    private LinearLayout progressLayout;

    @Override
    protected void onAction(Object o, int i) {

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress overlay is visible, so the step can't change while a
        // request is running.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        fragment.hideKeyboard();
        navigateBack(fragment);
        // Whichever step back lands on, Next starts disabled.
        setNextEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        toolbar = (Toolbar) findViewById(R.id.toolbar_create_pin);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progressbar);
        setupActionBar();
        initFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // An alpha of 50 out of 255 dims the icon to about 20% while disabled. 255 restores full
        // opacity.
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setNextEnabled(boolean valid) {
        if (nextMenuItem != null) {
            nextMenuItem.getIcon().setAlpha(valid ? 255 : 50);
            nextMenuItem.setEnabled(valid);
        }else{
            // Before the menu exists there is no Next item to toggle, so the entered PIN is
            // cleared instead.
            fragment.clearPin();
        }
    }

    @Override
    public void showSetUpCompletion(String message) {
        // The tag lookup stops a repeated call from adding a second completion fragment.
        FastTrackSetUpCompletionFragment setUpCompletionFragment = (FastTrackSetUpCompletionFragment) getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment");
        if (setUpCompletionFragment == null) {
            final FastTrackSetUpCompletionFragment fastTrackSetUpCompletionFragment = FastTrackSetUpCompletionFragment.newInstance(message);
            FragmentUtils.showFragmentByTag(getSupportFragmentManager(), fastTrackSetUpCompletionFragment, R.id.createPinContentFrame, "fast_set_up_completion_fragment");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.replace(R.id.createPinContentFrame, fastTrackSetUpCompletionFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        AppUtils.hideSoftInput(this);
    }

    public void initFragment(){
        // A restored PIN fragment is reused by tag. A delegate and presenter are built for it
        // either way.
        fragment = (FastTrackCreatePinFragment) getSupportFragmentManager().findFragmentByTag("fast_track_create_pin_fragment");
        if (fragment == null) {
            fragment = FastTrackCreatePinFragment.newInstance();
            FragmentUtils.addFragmentByTag(getSupportFragmentManager(), fragment, R.id.createPinContentFrame, "fast_track_create_pin_fragment");
        }
        CreatePinViewDelegate viewDelegate = new CreatePinViewDelegate(fragment);
        new CreatePinPresenterImpl(viewDelegate);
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
        // Looked up by tag rather than read from the field. A null result skips back navigation
        // but still disables Next.
        FastTrackCreatePinFragment fragment = (FastTrackCreatePinFragment) getSupportFragmentManager().findFragmentByTag("fast_track_create_pin_fragment");
        if (id == android.R.id.home) {
            if (fragment != null) {
                navigateBack(fragment);
                fragment.hideKeyboard();
            }
            setNextEnabled(false);
        }
        if (id == R.id.action_next) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                // On the first step, Next clears the PIN and retitles the screen for re-entry
                // before the fragment advances. On the re-enter step it only forwards the click.
                if (!fragment.isReenterPinStep()) {
                    setNextEnabled(false);
                    fragment.clearPin();
                    setActionBarTitle(getString(R.string.reset_pin_enter_pin_page_reenter_pin));
                    fragment.hideKeyboard();
                }
                fragment.onNextClicked();
            }
        }
        return true;
    }

    private void navigateBack(FastTrackCreatePinFragment fragment) {
        fragment.hideKeyboard();
        if (fragment.isAdded() && fragment.isVisible()) {
            // On the re-enter step, back returns to the first step without leaving the activity.
            // It restores the title and description, clears the PIN and hides the message.
            if (fragment.isReenterPinStep()) {
                setActionBarTitle(getString(R.string.create_pin));
                fragment.setDescription(getString(R.string.create_pin_desc));
                fragment.clearPin();
                fragment.setMessageVisibility(View.GONE);
            } else {
                // When the completion fragment is the only fragment and is attached, back pops it
                // and hands off to FastTrackNavigator instead of finishing.
                if (getSupportFragmentManager().getFragments().size() == 1 && getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment") != null &&
                        getSupportFragmentManager().findFragmentByTag("fast_set_up_completion_fragment").isAdded()) {
                    getSupportFragmentManager().popBackStack();
                    FastTrackNavigator.returnFromSetUpCompletion(this);
                    return;
                }
                finish();
            }
        }
    }
}
