package com.ralvivia.common.module.gdo.smartnotification.view.activties;

import com.ralvivia.hondalink.connect.R;

import base.TitleOnlyActivity;

/**
 * Stand-in for the smart-notification set-up completion screen, which the first commit lacks: it
 * shows its title, so that the app's navigation to it runs.
 */
public class SmartNotificationSetUpCompleteActivity extends TitleOnlyActivity {

    public SmartNotificationSetUpCompleteActivity() {
        super(R.string.smart_notification_complete_title);
    }
}
