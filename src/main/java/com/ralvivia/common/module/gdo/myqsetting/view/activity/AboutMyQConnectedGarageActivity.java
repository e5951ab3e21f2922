/*
 * Shows a static information screen. onCreate sets the layout, sets the toolbar title, then puts
 * the about fragment into the content frame unless the fragment manager has already restored one.
 * The toolbar carries a close menu, and both the up arrow and the close item leave the screen: the
 * up arrow through onBackPressed, the close item by finishing directly. attachBaseContext chooses
 * a context wrapper by platform level before onCreate runs.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.activity;

import wrapper.ContextWrapperCompat;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.gdo.myqsetting.view.fragment.AboutMyQConnectedGarageFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutMyQConnectedGarageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_my_qconnected_garage);
        initToolbar();
        initFragment();
    }

    /**
     * Initialize Toolbar/Actionbar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar with a missing toolbar leaves no action bar, so the title is set
        // only when both exist.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.gdo_about_myq_connected_garage));
        }
    }

    /**
     * Initialize AboutMyQConnectedGarage fragment
     */
    private void initFragment() {
        AboutMyQConnectedGarageFragment contentAwareFragment = (AboutMyQConnectedGarageFragment) getSupportFragmentManager().findFragmentById(R.id.content_location_frame_layout);
        // After a configuration change the fragment manager restores the fragment itself, and
        // adding another here would stack a duplicate in the same frame.
        if (contentAwareFragment == null) {
            // Create the fragment
            contentAwareFragment = AboutMyQConnectedGarageFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), contentAwareFragment, R.id.content_location_frame_layout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gdo_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_close) {
            finish();
        }
        // Every item is reported as consumed, including ones this screen does not handle, so the
        // superclass handler never sees a selection.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // API level 29 (Q) and above get the compat wrapper, and older levels get the Calligraphy
        // font wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ContextWrapperCompat.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    protected void onAction(Object model, int event) {

    }
}
