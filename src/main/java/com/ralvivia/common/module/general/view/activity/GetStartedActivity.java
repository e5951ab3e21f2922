package com.ralvivia.common.module.general.view.activity;

import android.os.Bundle;

import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

/**
 * The app's first screen for an owner who is not signed in: asks them to sign in or create an
 * account to go on.
 */
public class GetStartedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
    }

    @Override
    protected void onAction(Object data, int action) {
    }
}
