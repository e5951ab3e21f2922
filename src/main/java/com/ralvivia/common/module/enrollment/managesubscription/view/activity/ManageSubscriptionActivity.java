/*
 * Hosts the subscription-status screen. onCreate inflates the layout, sets up the toolbar with a
 * back icon and title, then attaches the fragment and wraps it in a view and a presenter.
 * setupFragment reuses a fragment that is already in the content frame instead of adding a second
 * one, and it builds a new view and presenter on every call. The system back action and the
 * toolbar home item both close the activity.
 */
package com.ralvivia.common.module.enrollment.managesubscription.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.managesubscription.view.fragment.ManageSubscriptionFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import subscriptionpresenter.ManageSubscriptionPresenterImpl;
import subscriptionview.ManageSubscriptionView;
import base.BaseActivity;

public class ManageSubscriptionActivity extends BaseActivity {

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so no fragment back stack is popped first.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasttracksubscriptionpackages);
        setupToolbar();
        setupFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so items other than home are consumed without reaching
        // super.
        return true;

    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);

        // The action bar is configured only when the layout supplied the toolbar and it was
        // installed as the support action bar.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);

            // set toolbar title
            getSupportActionBar().setTitle(getString(R.string.subscription_status));
        }

    }

    public void setupFragment() {
        // Looks the fragment up by its container id, so a fragment restored after the activity is
        // recreated is reused rather than duplicated.
        ManageSubscriptionFragment subscriptionFragment = (ManageSubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (subscriptionFragment == null) {
            subscriptionFragment = ManageSubscriptionFragment.newInstance();
            FragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    subscriptionFragment,
                    R.id.contentFrame);
        }

        ManageSubscriptionView subscriptionView = new ManageSubscriptionView(subscriptionFragment);
        // The presenter is not stored in this activity.
        new ManageSubscriptionPresenterImpl(subscriptionView);

    }
}
