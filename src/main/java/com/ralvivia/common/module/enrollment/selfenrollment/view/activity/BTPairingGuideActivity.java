/*
 * Shows a Bluetooth pairing guide with a button that opens the system Bluetooth settings and a
 * "pair later" text that closes the screen. onCreate routes both clicks to this activity's
 * onClick, then installs and configures the toolbar, whose home item also closes the screen.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

public class BTPairingGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onAction(Object data, int event) {

    }

    @Override
    public void onClick(View v) {

        // Opens the settings through a plain action intent. The return skips the second id check.
        // If no activity handles the action, startActivity throws ActivityNotFoundException.
        if (v.getId() == R.id.bt_settings) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
            return;
        }

        if (v.getId() == R.id.tv_pair_later) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_pairing_guide);

        Button settingsButton = findViewById(R.id.bt_settings);
        TextView pairLaterText = findViewById(R.id.tv_pair_later);

        settingsButton.setOnClickListener(this);
        pairLaterText.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        // Must come before setupToolbar, which reads getSupportActionBar and does nothing while it
        // is null.
        setSupportActionBar(toolbar);

        setupToolbar(toolbar);
    }

    private void setupToolbar(Toolbar toolbar) {

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The cast assumes the toolbar sits inside an AppBarLayout. Under any other parent it
            // throws ClassCastException.
            AppBarLayout.LayoutParams toolbarLayoutParams = ((AppBarLayout.LayoutParams) toolbar.getLayoutParams());

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_setup_guide));


            // Scroll flags of 0 keep the toolbar fixed instead of letting it scroll away with the
            // content.
            toolbarLayoutParams.setScrollFlags(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                //handle close action
                finish();
                break;
        }

        // After finishing on home, the item is still passed to super, which decides the return
        // value.
        return super.onOptionsItemSelected(menuItem);
    }
}
