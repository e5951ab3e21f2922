/*
 * Shows connector details by hosting ConnectorDetailFragment, built from the launching intent's
 * extras, under a toolbar with a back arrow. onCreate sets the layout, runs setupToolbar, which
 * also finds the progress overlay, and then attaches the fragment; showProgress and hideProgress
 * toggle that overlay for DealerDetailsListener callers.
 */
package com.ralvivia.common.module.map.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.common.module.map.view.fragment.ConnectorDetailFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import listeners.DealerDetailsListener;

public class ConnectorDetailActivity extends BaseActivity implements DealerDetailsListener {

    /**
     * Null until setupToolbar finds it, which is why both progress methods check for null first.
     */
    private RelativeLayout progressBar;

    private void attachDetailFragment() {
        // A recreated activity gets its earlier fragments back from the fragment manager, so when
        // one is found under this tag no second copy is added.
        if (null == getSupportFragmentManager().findFragmentByTag("ConnectorDetailFragment")) {
            ConnectorDetailFragment fragment = ConnectorDetailFragment.newInstance(getIntent().getExtras());
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.lyt_progress_bar_charge);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            if (null != getSupportActionBar()) {

                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
                getSupportActionBar().setTitle(getString(R.string.connector_details));

                final AppBarLayout.LayoutParams layoutParams
                        = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                // Scroll flags of 0 keep the toolbar fixed while the content scrolls; the cast
                // expects the toolbar to sit inside an AppBarLayout.
                layoutParams.setScrollFlags(0);
            }
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onAction(Object object, int id) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connector_detail);
        setupToolbar();
        attachDetailFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow finishes the activity directly; the single case needs no break, and the
            // item still goes to super afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
