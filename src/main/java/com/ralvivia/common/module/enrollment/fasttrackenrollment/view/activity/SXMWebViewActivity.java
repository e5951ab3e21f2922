/*
 * Hosts the web-view fragment used to manage a subscription. It shows a toolbar with a back icon
 * and a menu with a Done item. Done is forwarded to the fragment's onDoneClicked, but only while
 * the fragment is added and visible. The fragment is looked up by container id, created when
 * missing, and wired to a presenter through a delegate kept in a field. Up finishes the activity.
 */
package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment.SXMWebViewFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import fasttrackdelegate.SxmViewDelegate;
import base.BaseActivity;
import fasttrackpresenter.SxmPresenterImpl;

public class SXMWebViewActivity extends BaseActivity {

    /**
     * Assigned in initFragment and assigned again when Done is pressed.
     */
    SXMWebViewFragment webViewFragment;
    SxmViewDelegate viewDelegate;

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sxm_webview);
        Toolbar toolBar = findViewById(R.id.toolbar_summary);
        // setupToolbar sets the same toolbar again before configuring it; only its configuration
        // matters here.
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);
        initFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sxm_webview, menu);
        // Returning true makes the inflated menu, including the Done item, visible.
        return true;
    }

    private void setupToolbar(Toolbar toolBar) {
        setSupportActionBar(toolBar);
        if (toolBar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.subscription_manage_subscription));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.action_done){
            // The fragment is fetched again at tap time, so whichever fragment is now in the
            // container receives the Done call.
            webViewFragment = (SXMWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrameUniversalPin);
            if (webViewFragment != null && webViewFragment.isAdded() && webViewFragment.isVisible()) {
                webViewFragment.onDoneClicked();
            }
        }
        return true;
    }

    private void initFragment() {
        // Looked up by container id, so after recreation the attached fragment is reused instead
        // of adding another one.
        webViewFragment = (SXMWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrameUniversalPin);
        if (webViewFragment == null) {
            webViewFragment = SXMWebViewFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), webViewFragment, R.id.contentFrameUniversalPin);
        }
        // The delegate is kept in a field, while the presenter built on the next line is not
        // stored by the activity.
        viewDelegate = new SxmViewDelegate(webViewFragment);
        new SxmPresenterImpl(viewDelegate);
    }
}
