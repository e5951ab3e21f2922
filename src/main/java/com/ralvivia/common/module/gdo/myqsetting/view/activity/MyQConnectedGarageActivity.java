/*
 * Drives a settings screen whose content frame can have further pages pushed onto the fragment
 * back stack above the settings fragment. initFragment reads the intent extras, finds or creates
 * the settings fragment with them, and builds a presenter and binder for it; a devices fragment
 * restored by tag gets its own pair. onBackPressed walks the back stack and resets the toolbar
 * title for the page being revealed. Only when the stack is empty does it hand the back action and
 * the session vehicle's VIN to the settings presenter.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.gdo.myqsetting.view.fragment.MyQConnectedDevicesFragment;
import com.ralvivia.common.module.gdo.myqsetting.view.fragment.MyQSettingsFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import presenter.MyQPresenter;

import binder.MyQViewBinder;

import logging.AppLogger;

import session.AppSession;

public class MyQConnectedGarageActivity extends BaseActivity {

    /**
     * Set in initFragment; onBackPressed uses it only once the back stack is empty.
     */
    private MyQPresenter presenter;
    /**
     * Stays null when the intent carries no extras, and in that case newInstance receives null.
     */
    private Bundle extras;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myq_garage_landing);
        initToolbar();
        initFragment();

    }

    /**
     * Initialize Toolbar/Actionbar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_manage_driver);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().setTitle(getString(R.string.gdo_myq_connected_garage));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed so it follows the same back-stack steps as the
        // hardware back key; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        AppLogger.getInstance().log("MyQConnectedGarageActiv", "getBackStackEntryCount: " + getSupportFragmentManager().getBackStackEntryCount());
        // With two entries the pop leaves one, and the title becomes the connected devices title.
        // With one entry the pop reveals the settings root and restores its title.
        if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
            getSupportActionBar().setTitle(R.string.gdo_connected_devices_title);
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getSupportActionBar().setTitle(R.string.gdo_myq_connected_garage);
            getSupportFragmentManager().popBackStack();
        } else {
            // Nothing is left to pop, so leaving the screen is delegated to the presenter with the
            // VIN from the session vehicle; if presenter is still null, back does nothing.
            String vin = AppSession.getInstance().getVehicle().getGdoVin();
            if (presenter != null) {
                presenter.handleBack(this, vin);
            }
        }
    }

    public void initFragment() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
        }
        // Looked up by its tag: after recreation the devices may be on top of it in the frame.
        MyQSettingsFragment contentAwareFragment = (MyQSettingsFragment) getSupportFragmentManager().findFragmentByTag(MyQSettingsFragment.class.getSimpleName());

        if (contentAwareFragment == null) {
            // Create the fragment
            contentAwareFragment = MyQSettingsFragment.newInstance(extras);
            FragmentUtils.addFragment(getSupportFragmentManager(), contentAwareFragment, R.id.contentFrame);
        }

        presenter = new MyQPresenter(contentAwareFragment);
        new MyQViewBinder(presenter);
        // Presenters are created here and not kept across recreation, so a devices fragment
        // restored on top of the settings fragment gets a fresh pair as well.
        MyQConnectedDevicesFragment devices = (MyQConnectedDevicesFragment) getSupportFragmentManager().findFragmentByTag(MyQConnectedDevicesFragment.class.getSimpleName());
        if (devices != null) {
            new MyQViewBinder(new MyQPresenter(devices));
        }

    }

    @Override
    protected void onAction(Object model, int event) {

    }
}
