/*
 * Shows the connected-devices list. onCreate sets the layout, gives the toolbar a back icon, then
 * places the devices fragment in the content frame. initFragment reuses a fragment restored by the
 * fragment manager or adds a new one, and in both cases wraps it in a new presenter handed to a
 * view binder, so the pairing is rebuilt on every creation. The only menu action handled is the up
 * arrow, which runs the normal back behaviour.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.gdo.myqsetting.view.fragment.MyQConnectedDevicesFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import presenter.MyQPresenter;

import binder.MyQViewBinder;

public class MyQConnectedDevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myq_connected_devices);
        initToolbar();
        initFragment();
    }


    /**
     * Initialize Toolbar/Actionbar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without a toolbar in the layout there is no action bar, and the guard skips all styling
        // instead of failing.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.gdo_connected_devices_title));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only android.R.id.home has a case; true is returned for every item, so nothing reaches
        // the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Called after setContentView, so the content frame is in the layout when the fragment is
     * added to it.
     */
    public void initFragment() {

        MyQConnectedDevicesFragment contentAwareFragment = (MyQConnectedDevicesFragment) getSupportFragmentManager().findFragmentById(R.id.content_location_frame_layout);

        // A new fragment is added only when none was restored; either one gets its presenter and
        // binder.
        if (contentAwareFragment == null) {
            // Create the fragment
            contentAwareFragment = MyQConnectedDevicesFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), contentAwareFragment, R.id.content_location_frame_layout);
        }
        new MyQViewBinder(new MyQPresenter(contentAwareFragment));

    }

    @Override
    protected void onAction(Object model, int event) {

    }
}
