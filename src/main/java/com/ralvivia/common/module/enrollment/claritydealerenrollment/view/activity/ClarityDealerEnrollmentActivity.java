/*
 * Hosts the dealer enrollment screen. It inflates a layout holding a toolbar and a fragment
 * container, and pins the toolbar with a fixed title. It then attaches the enrollment fragment and
 * connects it to a presenter through a delegate. The fragment is looked up under a tag made from
 * its class name, and it is created and added only when that lookup finds nothing. The delegate
 * and presenter are built again on every create. Up navigation finishes the activity.
 */
package com.ralvivia.common.module.enrollment.claritydealerenrollment.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.common.module.enrollment.claritydealerenrollment.view.fragment.ClarityDealerEnrollmentFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;
import claritypresenter.ClarityDealerEnrollmentPresenterImpl;
import claritydelegate.ClarityDealerEnrollmentDelegate;

public class ClarityDealerEnrollmentActivity extends BaseActivity {

    /**
     * Tag is the fragment's simple class name, for example "ClarityDealerEnrollmentFragment";
     * initFragment uses it to look for an existing instance.
     */
    private static final String fragmentTag = ClarityDealerEnrollmentFragment.class.getSimpleName();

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

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            // The cast requires the toolbar's layout params to be AppBarLayout params, meaning the
            // toolbar sits inside an AppBarLayout; any other parent throws ClassCastException
            // here.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            getSupportActionBar().setTitle(getString(R.string.subscription_tac_link));
            // Zero clears every scroll flag, so the toolbar stays in place instead of scrolling
            // away with the content.
            params.setScrollFlags(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu selections are consumed here and not only Up.
        return true;
    }
    public void initFragment() {
        ClarityDealerEnrollmentFragment subscriptionFragment = (ClarityDealerEnrollmentFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (subscriptionFragment == null) {
            subscriptionFragment = ClarityDealerEnrollmentFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), subscriptionFragment, R.id.subscriptionContainer);
        }
        // The delegate wraps whichever fragment was found or created, so a reused fragment is
        // wired to a new presenter.
        ClarityDealerEnrollmentDelegate enrollmentDelegate = new ClarityDealerEnrollmentDelegate(subscriptionFragment);
        // The activity keeps no reference to the presenter it constructs.
        new ClarityDealerEnrollmentPresenterImpl(enrollmentDelegate);
    }
}
