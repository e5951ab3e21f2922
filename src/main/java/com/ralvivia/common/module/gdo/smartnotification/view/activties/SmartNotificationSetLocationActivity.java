package com.ralvivia.common.module.gdo.smartnotification.view.activties;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

/**
 * Stand-in for the smart-notification location set-up screen, which the first commit lacks: it
 * shows its title, so that the app's navigation to it runs.
 */
public class SmartNotificationSetLocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.smart_notification_set_location_title);
    }

    @Override
    protected void onAction(Object data, int action) {
    }
}
