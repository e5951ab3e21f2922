/*
 * Hosts the safety and security landing screen: it sets the layout, configures a toolbar with a
 * back arrow and title, and shows the landing fragment in contentFrame. A fragment the fragment
 * manager already holds, for example after recreation, is reused instead of being added again. The
 * fragment is then wrapped in a view and given a new presenter. The home button finishes the
 * activity.
 */
package com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.fragment.SafetySecurityLandingFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import landingpresenter.SafetySecurityLandingPresenter;

import landingview.SafetySecurityLandingView;

public class SafetySecurityLandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safetysecuritylanding);
        setupToolbar();
        showLandingFragment();
    }

    @Override
    protected void onAction(Object data, int action) {
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_manage_driver);
        // The toolbar is installed before the null check, so the later setup runs only when both
        // the toolbar and the action bar exist.
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.parental_controls));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;

    }

    public void showLandingFragment() {

        SafetySecurityLandingFragment landingFragment = (SafetySecurityLandingFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (landingFragment == null) {
            // Create the fragment
            landingFragment = SafetySecurityLandingFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), landingFragment, R.id.contentFrame);
        }
        // A presenter is built on every call, for a reused fragment too, and the activity keeps no
        // reference to it or to the view.
        new SafetySecurityLandingPresenter(new SafetySecurityLandingView(landingFragment));
    }
}
