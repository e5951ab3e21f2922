/*
 * Shows the manage-subscription fragment as a subscription-status screen with one of two toolbar
 * styles, chosen by a boolean intent extra. Web-view mode replaces the title with a centered
 * custom title view and hides Up. The other mode shows a normal title with a back icon. The flag
 * is read before setupToolbar because the toolbar depends on it. Up and hardware back both go
 * through onBackPressed, which always finishes the activity.
 */
package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.enrollment.managesubscription.view.fragment.ManageSubscriptionFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import subscriptionview.ManageSubscriptionView;
import base.BaseActivity;
import subscriptionpresenter.ManageSubscriptionPresenterImpl;

public class SXMSubscriptionStatusActivity extends BaseActivity {

    /**
     * False unless the intent carries SXM_WEBVIEW_TAG set to true; a missing extra or false leaves
     * the default.
     */
    private boolean webViewMode = false;
    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    public void onBackPressed() {
        // The default back handling may only pop a fragment back-stack entry, so finish is called
        // afterwards to close the activity in every case.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasttracksubscriptionpackages);
        if(getIntent() != null){
            // The extra is assigned only when it reads true, which gives the same result as
            // assigning it directly because the field already defaults to false.
            if(getIntent().getBooleanExtra(AppConstants.SXM_WEBVIEW_TAG,false))
                webViewMode = getIntent().getBooleanExtra(AppConstants.SXM_WEBVIEW_TAG,false);
        }
        setupToolbar();
        initFragment();
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.enrollment_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            if(webViewMode){
                // setDisplayOptions with a single flag replaces all display options, turning off
                // title, home and Up; the calls below then set each one explicitly.
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                // The view is inflated with no parent, so its layout params come from the
                // ActionBar.LayoutParams passed to setCustomView.
                View customView = getLayoutInflater().inflate(R.layout.actionbar_custom_title_view_centered, null);

                // Wraps the title's width, fills the bar's height and centers it with
                // Gravity.CENTER.
                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                TextView textview = customView.findViewById(R.id.tvTitle);
                textview.setText(getString(R.string.subscription_status));
                getSupportActionBar().setCustomView(customView, layoutParams);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // A transparent color resource is used as the icon, so no icon is visible in this
                // mode.
                getSupportActionBar().setIcon(R.color.transparent);
                getSupportActionBar().setHomeButtonEnabled(false);
            }else {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.subscription_status));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed, so it behaves exactly like hardware back,
            // including the final finish.
            onBackPressed();
        }
        return true;
    }
    public void initFragment() {
        // Looked up by container id, so an already attached fragment is reused; the delegate and
        // presenter are rebuilt on every create.
        ManageSubscriptionFragment subscriptionFragment = (ManageSubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (subscriptionFragment == null) {
            subscriptionFragment = ManageSubscriptionFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), subscriptionFragment, R.id.contentFrame);
        }
        ManageSubscriptionView subscriptionView = new ManageSubscriptionView(subscriptionFragment);
        new ManageSubscriptionPresenterImpl(subscriptionView);
    }
}
