package com.ralvivia.common.module.gdo.smartnotification.view.activties;

import com.ralvivia.hondalink.connect.R;

import base.TitleOnlyActivity;

/**
 * Stand-in for the smart-notification geofence map screen, which the first commit lacks: it shows
 * its title, so that the app's navigation to it runs. Its extras flag_is_smart_notification and
 * flag_is_from_location_setup tell which flow opened it.
 */
public class GDOGeofenceMapsActivity extends TitleOnlyActivity {

    public GDOGeofenceMapsActivity() {
        super(R.string.gdo_geofence_maps_title);
    }
}
