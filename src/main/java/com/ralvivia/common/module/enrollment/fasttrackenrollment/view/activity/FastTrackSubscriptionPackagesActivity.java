/*
 * Shows the manage-subscription fragment for the fast-track flow. It reads a launch mode and the
 * VIN from the intent before building the toolbar and the fragment. The fragment is looked up by
 * its container id, created only when missing, and wired to a presenter through a delegate. When
 * the launch mode is "self_enroll_opendialog", compared without regard to case, the self-enroll
 * dialog for the VIN is shown.
 */
package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.managesubscription.view.fragment.ManageSubscriptionFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import subscriptionview.ManageSubscriptionView;
import base.BaseActivity;
import subscriptionpresenter.ManageSubscriptionPresenterImpl;

public class FastTrackSubscriptionPackagesActivity extends BaseActivity {

    /**
     * Both stay null when the intent lacks the extras; onResume handles a null launchMode, and vin
     * is passed on as is.
     */
    private String launchMode,vin;
    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasttracksubscriptionpackages);
        if(getIntent() != null){
            launchMode = getIntent().getStringExtra("key_intent_launch_mode");
            vin = getIntent().getStringExtra("VIN");
        }
        setupToolbar();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, the dialog is shown again each time the activity returns
        // to the foreground, not only on first launch; a null launchMode skips it.
        if(launchMode != null && launchMode.equalsIgnoreCase("self_enroll_opendialog")) {
            AppUtils.showSelfEnrollDialog(this, vin);
        }
    }


    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.subscription_status));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so all menu selections are consumed.
        return true;
    }
    public void initFragment() {
        // Looked up by container id, so a fragment already attached to contentFrame is reused
        // instead of adding a second one.
        ManageSubscriptionFragment subscriptionFragment = (ManageSubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (subscriptionFragment == null) {
            subscriptionFragment = ManageSubscriptionFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), subscriptionFragment, R.id.contentFrame);
        }
        // A new delegate and presenter are built on each create, even for a reused fragment.
        ManageSubscriptionView subscriptionPackagesViewDelegate = new ManageSubscriptionView(subscriptionFragment);
        new ManageSubscriptionPresenterImpl(subscriptionPackagesViewDelegate);
    }
}
