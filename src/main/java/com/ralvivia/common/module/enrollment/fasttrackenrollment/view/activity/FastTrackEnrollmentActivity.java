/*
 * Hosts the self-enrollment subscription-status screen. It sets a toolbar with a back icon and
 * title, then looks for a self-enrollment fragment under a tag made from its class name, creating
 * and adding one when none is found. The fragment is connected to a presenter through a view
 * delegate that is built again on every create. Up finishes the activity.
 */
package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import enrollmentview.SelfEnrollmentView;
import base.BaseActivity;
import enrollmentpresenter.SelfEnrollmentPresenter;

public class FastTrackEnrollmentActivity extends BaseActivity {

    /**
     * Tag is the fragment's simple class name, for example "SelfEnrollmentFragment".
     */
    private static final String fragmentTag = SelfEnrollmentFragment.class.getSimpleName();

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_subscription_status);
        setupToolbar();
        initFragment();
    }

    private void setupToolbar() {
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
        SelfEnrollmentFragment subscriptionFragment = (SelfEnrollmentFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (subscriptionFragment == null) {
            subscriptionFragment = SelfEnrollmentFragment.newInstance();
            // The container id and tag passed to addFragment must match the ones used for the
            // lookup above, or each create adds another instance.
            FragmentUtils.addFragment(getSupportFragmentManager(), subscriptionFragment, R.id.subscriptionContainer);
        }
        // The delegate and presenter are created on each create, so a fragment found by the lookup
        // is wired to a new presenter.
        SelfEnrollmentView enrollmentDelegate = new SelfEnrollmentView(subscriptionFragment);
        new SelfEnrollmentPresenter(enrollmentDelegate);
    }
}
