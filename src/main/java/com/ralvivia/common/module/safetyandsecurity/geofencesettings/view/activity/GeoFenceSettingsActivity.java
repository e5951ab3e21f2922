/*
 * Opens one of three geofence settings fragments in contentFrame, chosen by the screen extra, and
 * binds the matching presenter. A null or unknown screen value gives the edit fragment. The whole
 * intent extras bundle becomes the fragment's arguments, so the fragment reads the same keys the
 * caller put in the intent.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.EditGeoFenceFragment;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.EditGeofenceContactFragment;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.GeoFenceDeleteFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;
import presenter.EditGeoFencePresenterImpl;
import presenter.GeoFenceDeletePresenter;
import presenter.GeofenceContactPresenterImpl;

/**
 * Hosts a geofence settings screen, chosen by the "geofence_screen" extra: the details of a
 * geofence ("edit", its extras are the fragment's arguments), the alerts' contact phone
 * ("contact") or the geofences to delete ("delete").
 */
public class GeoFenceSettingsActivity extends BaseActivity {
    /**
     * Callers put one of the three SCREEN values under this key.
     */
    public static final String EXTRA_SCREEN = "geofence_screen";
    public static final String SCREEN_EDIT = "edit";
    public static final String SCREEN_CONTACT = "contact";
    public static final String SCREEN_DELETE = "delete";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_settings);
        Toolbar toolbar = findViewById(R.id.toolbar_geofence_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        // Only the contact screen has its own title; the delete and edit screens both use the
        // details title.
        getSupportActionBar().setTitle(getString(SCREEN_CONTACT.equals(screen) ? R.string.geofence_contact_title
                : R.string.geofence_details_title));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // A fragment restored after recreation keeps its arguments and is not replaced.
        if (fragment == null) {
            fragment = SCREEN_CONTACT.equals(screen) ? EditGeofenceContactFragment.newInstance()
                    : SCREEN_DELETE.equals(screen) ? new GeoFenceDeleteFragment() : EditGeoFenceFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
        // The presenter is chosen by the fragment's type, not by the extra. A new presenter is
        // built on every onCreate, including for a restored fragment. contentFrame must hold one
        // of these three fragments for the casts to hold.
        if (fragment instanceof EditGeofenceContactFragment) {
            new GeofenceContactPresenterImpl((EditGeofenceContactFragment) fragment);
        } else if (fragment instanceof GeoFenceDeleteFragment) {
            new GeoFenceDeletePresenter((GeoFenceDeleteFragment) fragment);
        } else {
            new EditGeoFencePresenterImpl((EditGeoFenceFragment) fragment);
        }
    }

    @Override
    protected void onAction(Object data, int action) {
    }
}
