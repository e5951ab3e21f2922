package com.ralvivia.common.module.gdo.linkaccount.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

/**
 * Stand-in for the garage purchase completion screen, which the first commit lacks: it shows its
 * title, so that the app's navigation to it runs.
 */
public class MyQPurchaseCompleteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gdo_purchase_complete_title);
    }

    @Override
    protected void onAction(Object data, int action) {
    }
}
