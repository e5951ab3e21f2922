package com.ralvivia.common.module.gdo.smartnotification.view.activties;

import com.ralvivia.hondalink.connect.R;

import base.TitleOnlyActivity;

/**
 * Stand-in for the smart-notification location set-up screen, which the first commit lacks: it
 * shows its title, so that the app's navigation to it runs.
 */
public class SmartNotificationSetLocationActivity extends TitleOnlyActivity {

    public SmartNotificationSetLocationActivity() {
        super(R.string.smart_notification_set_location_title);
    }
}
