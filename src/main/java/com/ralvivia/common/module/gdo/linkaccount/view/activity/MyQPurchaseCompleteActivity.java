package com.ralvivia.common.module.gdo.linkaccount.view.activity;

import com.ralvivia.hondalink.connect.R;

import base.TitleOnlyActivity;

/**
 * Stand-in for the garage purchase completion screen, which the first commit lacks: it shows its
 * title, so that the app's navigation to it runs.
 */
public class MyQPurchaseCompleteActivity extends TitleOnlyActivity {

    public MyQPurchaseCompleteActivity() {
        super(R.string.gdo_purchase_complete_title);
    }
}
