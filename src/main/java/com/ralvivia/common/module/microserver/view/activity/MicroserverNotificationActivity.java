/*
 * Shows the microserver dialog screen and closes it based on the shared preference
 * isConnectedDialogShown and on CloseEvent posts. While the flag is true the screen survives
 * onCreate, and onResume dismisses the current dialog and resets the flag to false. With the flag
 * false, onCreate dismisses and finishes at once. The EventBus subscription is held only between
 * onStart and onStop, so close events arrive only while the screen is started.
 */
package com.ralvivia.common.module.microserver.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import dialog.DialogManager;

import events.CloseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MicroserverNotificationActivity extends BaseActivity {
    @Override
    protected void onAction(Object o, int source) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseEvent closeEvent) {
        // Delivered on the main thread, so the dialog dismissal and finish run on the UI thread.
        DialogManager.getInstance().dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ms_dailog);
        // Only API level 26 exactly gets an unspecified orientation; every other version is locked
        // to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (!SharedPreferencesUtility.getBooleanFromSharedPreferences("isConnectedDialogShown", HondaApplication.getAppContext())) {
            DialogManager.getInstance().dismiss();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferencesUtility.getBooleanFromSharedPreferences("isConnectedDialogShown", HondaApplication.getAppContext())) {
            DialogManager.getInstance().dismiss();
            // Clearing the flag means the next creation of this screen finishes immediately in
            // onCreate.
            SharedPreferencesUtility.putOnSharedPreference("isConnectedDialogShown", false, HondaApplication.getAppContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
