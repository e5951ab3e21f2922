package com.ralvivia.common.module.gdo.linkaccount.view.activity;

import com.ralvivia.hondalink.connect.R;

import base.TitleOnlyActivity;

/**
 * Stand-in for the garage account linking screen, which the first commit lacks: it shows its
 * title, so that the app's navigation to it runs. Opened from a notification it has the extra
 * is_gdo_link_account_from_notification.
 */
public class GDOLinkAccountActivity extends TitleOnlyActivity {

    public GDOLinkAccountActivity() {
        super(R.string.gdo_link_account_title);
    }
}
