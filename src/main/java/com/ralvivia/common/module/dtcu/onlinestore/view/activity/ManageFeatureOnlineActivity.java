/*
 * Hosts the manage-features fragment, passing it the intent extras, with a toolbar whose up button
 * behaves like back. Back or up pops the fragment back stack while it has entries and resets the
 * title. When the stack is empty, it marks the profile for a refresh, triggers a dashboard refresh
 * and finishes. If this activity is the root of its task, it first starts the dashboard so the
 * user does not fall out of the app.
 */
package com.ralvivia.common.module.dtcu.onlinestore.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.ManageFeatureFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import session.AppSession;

import views.ManageFeatureView;
import presenters.ManageFeaturePresenter;

public class ManageFeatureOnlineActivity extends BaseActivity {
    /**
     * Null when the intent has no extras; it is passed unchecked to
     * ManageFeatureFragment.newInstance.
     */
    private Bundle args;
    private void readIntentExtras() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                args = getIntent().getExtras();
            }
        }
    }

    private void handleBack() {
        // The title is reset after the pop, because pushed screens may have changed it.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
            getSupportActionBar().setTitle(getString(R.string.tab_tile_manage_features));
        } else {
            // The profile flag and the pull_to_refresh trigger both go out before finishing, so
            // the dashboard reloads when it shows again.
            AppSession.getInstance().getProfile().setRefreshFromManageFeature(true);
            DashboardHelper.triggerRefresh("pull_to_refresh");
             /* If this is the task root, the dashboard is started again before this activity finishes */
            if (isTaskRoot()) {
                Intent i = new Intent(this, DashBoardActivity.class);
                // CLEAR_TOP reuses a dashboard already in the task and removes anything above it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            finish();
        }
    }
    private void setupActionBar() {
        setupToolbar();
    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.tab_tile_manage_features));
        }
    }
    @Override
    protected void onAction(Object data, int action) {
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_feature_online);
        setupActionBar();
        readIntentExtras();
        // The extras must be read before the fragment is created from them.
        showManageFeatureFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up follows the same path as the system back key; every item is reported as handled.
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

    public void showManageFeatureFragment() {
        // Found by tag so that an existing fragment is reused instead of added again; a new
        // presenter is built either way.
        ManageFeatureFragment manageFeatureFragment = (ManageFeatureFragment) getSupportFragmentManager().findFragmentByTag("ManageFeatureFragment");
        if (manageFeatureFragment == null) {
            manageFeatureFragment = ManageFeatureFragment.newInstance(args);
            FragmentUtils.addFragment(getSupportFragmentManager(), manageFeatureFragment, R.id.contentSetupFrame,
                    "ManageFeatureFragment");
        }
        new ManageFeaturePresenter(new ManageFeatureView(manageFeatureFragment));
    }
}
