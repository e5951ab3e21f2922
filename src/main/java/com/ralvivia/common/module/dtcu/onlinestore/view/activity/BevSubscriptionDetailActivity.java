/*
 * Hosts the screens for BEV subscription features. It starts with the feature detail fragment and
 * lets the view callbacks swap in an enrolled or unenrolled feature list. Each show method reuses
 * a fragment found by its tag or adds a new one, then builds a presenter around a fresh view
 * wrapper. The intent extras in args are shared with every fragment. The list methods set the
 * toolbar title to the package title, and back or up from a list restores the stored title and
 * pops back to the detail.
 */
package com.ralvivia.common.module.dtcu.onlinestore.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevFeatureDetailFragment;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevViewAllFeaturesFragment;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevViewAllFeaturesUnenrolledFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import helper.FeatureToggles;

import contract.BevSubscriptionView;

import views.BevFeatureDetailView;
import views.BevViewAllFeaturesView;
import views.BevViewAllFeaturesUnenrolledView;

import presenters.BevFeatureDetailPresenter;
import presenters.BevViewAllFeaturesPresenter;
import presenters.BevViewAllFeaturesUnenrolledPresenter;

public class BevSubscriptionDetailActivity extends BaseActivity implements BevSubscriptionView {

    private Toolbar toolbar;
    /**
     * Null when the intent has no extras; the show methods read it without checking, so the
     * activity relies on extras being passed.
     */
    private Bundle args;
    /**
     * Set once in setupToolbar and restored by handleBack when leaving a feature list.
     */
    private String title;
    private BevFeatureDetailFragment featureDetailFragment;
    private BevViewAllFeaturesFragment viewAllFragment;
    private BevViewAllFeaturesUnenrolledFragment unenrolledFragment;

    private void readIntentExtras() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                args = getIntent().getExtras();
            }
        }
    }

    /**
     * Acts only on the current fragment: leaving either list restores the title and pops, while
     * anything else finishes the activity. When no fragment is current, nothing happens.
     */
    private void handleBack() {
        Fragment fragment = AppUtils.getCurrentFragment(this);
        if (fragment != null) {
            if (fragment instanceof BevViewAllFeaturesFragment ||
                    fragment instanceof BevViewAllFeaturesUnenrolledFragment) {
                getSupportActionBar().setTitle(title);
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    private void setupActionBar() {
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            // Saved so the list screens can replace the title and back can put it back.
            title = String.format(getString(R.string.txt_app_name_connected_services),
                    getResources().getString(R.string.app_name));
            getSupportActionBar().setTitle(title);
        }
    }


    @Override
    public void showUnenrolledFeatures(VmProfilePackage vpp) {
        // Assumes the action bar was set up; the title comes from the package name.
        getSupportActionBar().setTitle(FeatureToggles
                .getPackageTitle(vpp.getPackageName()));
        // Looking up by tag first stops a second copy from being added, for example after
        // recreation.
        unenrolledFragment = (BevViewAllFeaturesUnenrolledFragment) getSupportFragmentManager().findFragmentByTag("BevViewAllFeaturesUnenrolledFragment");
        if (unenrolledFragment == null) {
            unenrolledFragment = BevViewAllFeaturesUnenrolledFragment.newInstance(args.getString("VIN_ADDED"),
                    vpp.getPackageName());
            FragmentUtils.addFragment(getSupportFragmentManager(), unenrolledFragment, R.id.contentSetupFrame,
                    "BevViewAllFeaturesUnenrolledFragment");
        }

        // A new presenter is built on every call, whether the fragment was found or just added; it
        // is not kept in a field.
        new BevViewAllFeaturesUnenrolledPresenter(new BevViewAllFeaturesUnenrolledView(unenrolledFragment));
    }

    public void showFeatureDetail() {
        featureDetailFragment = (BevFeatureDetailFragment) getSupportFragmentManager().findFragmentByTag("BevFeatureDetailFragment");
        if (featureDetailFragment == null) {
            // The detail fragment gets all the intent extras, unlike the lists, which get the VIN
            // and package fields only.
            featureDetailFragment = BevFeatureDetailFragment.newInstance(args);
            FragmentUtils.addFragment(getSupportFragmentManager(), featureDetailFragment, R.id.contentSetupFrame,
                    "BevFeatureDetailFragment");
        }

        new BevFeatureDetailPresenter(new BevFeatureDetailView(featureDetailFragment));
    }


    @Override
    protected void onAction(Object data, int action) {

    }

    @Override
    public void showEnrolledFeatures(VmProfilePackage vpp) {
        getSupportActionBar().setTitle(FeatureToggles.getPackageTitle(vpp.getPackageName()));
        viewAllFragment = (BevViewAllFeaturesFragment) getSupportFragmentManager().findFragmentByTag("BevViewAllFeaturesFragment");
        if (viewAllFragment == null) {
            // The enrolled list also receives the subscription status and enrollment end date from
            // the package.
            viewAllFragment = BevViewAllFeaturesFragment.newInstance(args.getString("VIN_ADDED"),
                    vpp.getPackageName(), vpp.getSubscriptionStatus(),vpp.getEnrollmentEndDate());
            FragmentUtils.addFragment(getSupportFragmentManager(), viewAllFragment, R.id.contentSetupFrame,
                    "BevViewAllFeaturesFragment");
        }
        new BevViewAllFeaturesPresenter(new BevViewAllFeaturesView(viewAllFragment));
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar must be set up before the title is stored, and the extras must be read
        // before showFeatureDetail uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bev_manage_features_detail);
        setupActionBar();
        readIntentExtras();
        showFeatureDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only home does anything.
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

}
