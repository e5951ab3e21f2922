/*
 * Hosts the self-enrollment fragment under a toolbar titled with the subscription status. onCreate
 * inflates the layout, configures the toolbar, then finds or adds the fragment and wraps it in a
 * view and a presenter. The toolbar home item finishes the activity.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import enrollmentpresenter.SelfEnrollmentPresenter;
import enrollmentview.SelfEnrollmentView;
import base.BaseActivity;

public class SelfEnrollmentActivity extends BaseActivity {

    /**
     * The tag is the fragment's simple class name, which setupFragment uses to look for an
     * existing instance.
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

    /**
     * Sets up the toolbar and its title.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);

            // set toolbar title
            getSupportActionBar().setTitle(getString(R.string.subscription_status));
        }

    }

    /**
     * Sets up the self enrollment fragment and its presenter.
     */
    public void setupFragment() {
        SelfEnrollmentFragment subscriptionFragment = (SelfEnrollmentFragment) getSupportFragmentManager()
                .findFragmentByTag(fragmentTag);
        // A new fragment is created only when the lookup finds none. The view and presenter are
        // rebuilt on every call.
        if (subscriptionFragment == null) {
            subscriptionFragment = SelfEnrollmentFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), subscriptionFragment, R.id.subscriptionContainer);
        }

        SelfEnrollmentView subscriptionView = new SelfEnrollmentView(subscriptionFragment);
        // The presenter is not stored in this activity.
        new SelfEnrollmentPresenter(subscriptionView);
    }
}
