/*
 * Support screen for the VIN in the intent: it shows fixed support text and an activation button
 * that starts activation for that VIN. Both the up item and Next close it, and Next is enabled at
 * full opacity from the start.
 */
package com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import rw.ActivationNavigator;

public class ClarityHelpActivity extends BaseActivity implements View.OnClickListener {
    private String vin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Without extras vin stays null and is passed to activation unchanged.
        if (getIntent().getExtras() != null) {
            vin = getIntent().getStringExtra("VIN");
        }
        Button activationButton = findViewById(R.id.bt_activation);
        TextView authorizedDriverMessage = findViewById(R.id.tv_authorizedDriverMessage);
        activationButton.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        configureToolbar(toolbar);
        authorizedDriverMessage.setText(R.string.enrollment_support_text);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        MenuItem nextMenuItem = menu.findItem(R.id.action_next);
        // Next starts fully opaque and enabled here, since it only closes this screen.
        nextMenuItem.getIcon().setAlpha(255);
        nextMenuItem.setEnabled(true);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_next) {
            finish();
        }
        // Both items finish the screen, and the call is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void configureToolbar(Toolbar toolbar) {
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The cast needs the toolbar's parent to be an AppBarLayout; scroll flags of 0 keep
            // the toolbar from scrolling away with the content.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.support_label));
            params.setScrollFlags(0);
        }
    }

    @Override
    protected void onAction(Object data, int flags) {

    }

    @Override
    public void onClick(View v) {
        // Only the activation button is registered with this listener.
        if (v.getId() == R.id.bt_activation) {
            ActivationNavigator.startActivation(this, vin);
        }
    }
}
