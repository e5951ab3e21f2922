package com.ralvivia.common.module.gdo.smartnotification.view.activties;

import com.ralvivia.hondalink.connect.R;

import base.TitleOnlyActivity;

/**
 * Stand-in for the location access information screen, which the first commit lacks: it shows its
 * title, so that the app's navigation to it runs.
 */
public class LocationAccessInfoActivity extends TitleOnlyActivity {

    public LocationAccessInfoActivity() {
        super(R.string.location_access_info_title);
    }
}
