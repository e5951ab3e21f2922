/*
 * Hosts the map search screen. onCreate reads the entryFlag and vin extras, resets the shared
 * filter state and stored search coordinates, then attaches a MapSearchFragment wired to a
 * MapSearchPresenter and MapSearchInteractor. Location comes through the Google API client: each
 * connection runs onConnected, which either falls back to a default location or checks the
 * fine-location permission, and requestLocationUpdates reads the last fix, starts updates and
 * checks the location settings. The permission dialog (request code 2) and the settings resolution
 * (request code 1) return here, and either reconnect the client or fall back to defaultLocation.
 * Back and home handling branch on entryFlag, the hydrogen info layouts and the fragment back
 * stack depth.
 */
package com.ralvivia.common.module.map.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.common.module.map.view.fragment.ChargeStationsFilterFragment;
import com.ralvivia.common.module.map.view.fragment.ChargingStationDetailsFragment;
import com.ralvivia.common.module.map.view.fragment.ChargingStationsListFragment;
import com.ralvivia.common.module.map.view.fragment.CuxFilterViewMoreFragment;
import com.ralvivia.common.module.map.view.fragment.DealerDetailsFragment;
import com.ralvivia.common.module.map.view.fragment.HydrogenStationsFragment;
import com.ralvivia.common.module.map.view.fragment.MapSearchFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FilterPrefs;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.hondalink.connect.R;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;

import interactor.MapSearchInteractor;

import listener.DealerDetailsListener;

import logging.AppLogger;

import preference.FilterPreferences;
import maps.MapUtils;

import presenter.MapSearchPresenter;

import session.AppSession;

import vehicle.VehicleFeatureUtils;
import vehicle.VehicleTypeUtils;

/**
 * @description MapSearchActivity
 */
public class MapSearchActivity extends BaseActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, DealerDetailsListener {

    /**
     * Latest location used for the map. It is set from the last known fix, from location updates,
     * or from defaultLocation when permission or settings are refused or demo mode is on.
     */
    private Location currentLocation;
    /**
     * Built in onCreate with auto-manage and connected in onStart. It is reconnected after a
     * permission grant or a settings resolution, and each connection runs onConnected again.
     */
    private GoogleApiClient googleApiClient;
    private MapSearchPresenter mapPresenter;
    private RelativeLayout progressBar;
    private MapSearchFragment searchFragment;
    private FrameLayout contentLayout;
    private RelativeLayout hydrogenInfoLayout, hydrogenInfoTwoGxLayout;

    /**
     * Set only when the vin extra is non-empty, otherwise null. onBackPressed falls back to the
     * selected vehicle's VIN only for its country check, and passes vin as is to
     * navigateToVehicle.
     */
    private String vin;
    /**
     * Guards onLocationChanged so that only the first valid fix after it is cleared reaches the
     * fragment. A successful settings resolution clears it again.
     */
    private boolean locationReceived = false;
    // screen the map was opened from, read from the "entryFlag" extra
    private byte entryFlag = 1;

    // true while the permission dialog or the location settings resolution is shown
    private boolean awaitingPermission = false;

    /**
     * Lets other code re-arm or suppress forwarding of the next fix in onLocationChanged.
     */
    public void setLocationReceived(boolean isLocationReceived) {
        locationReceived = isLocationReceived;
    }

    /**
     * Callback of the settings check started in requestLocationUpdates. On SUCCESS it clears the
     * pending flag and refreshes currentLocation from the last known fix, if permission holds
     * (always in demo mode). On RESOLUTION_REQUIRED it keeps the loader up through
     * awaitingPermission and shows the system dialog. Any other status code does nothing here.
     */
    private void handleLocationSettingsResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                awaitingPermission = false;

                // All location settings are satisfied. The client can initialize location requests here.
                int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (AppUtils.isDemoMode())
                    locationPermission = PackageManager.PERMISSION_GRANTED;
                if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                    currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    awaitingPermission = true;
                    showProgressBar();
                    // request code 1 is handled in onActivityResult
                    status.startResolutionForResult(this, 1);
                } catch (IntentSender.SendIntentException e) {
                    AppUtils.logException(e);
                }
                break;
        }
    }

    /**
     * Fallback used when no real fix is available. In demo mode it returns one of two fixed
     * coordinate pairs, chosen by whether the default locale's country is CA. Otherwise latitude
     * and longitude are both 0.
     */
    private Location defaultLocation() {
        Location location = new Location("");
        if (AppUtils.isDemoMode()) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("CA")) {
                location.setLatitude(43.9145484);
                location.setLongitude(-79.3838254);
            } else {
                location.setLatitude(33.8379208);
                location.setLongitude(-118.3148109);
            }
        } else {
            location.setLatitude(0);
            location.setLongitude(0);
        }
        return location;
    }

    /**
     * reset search values
     */
    private void resetSearchState() {

        // Called once from onCreate, before setupFragment. It returns the session filter to its
        // starting values: available-only and restricted access off, DC combo, level 2 and NACS
        // on, and the include, exclude and network lists replaced with empty ones.
        AppSession.getInstance().getFilterSettings().setShowAvailable(false);
        AppSession.getInstance().getFilterSettings().setDcCombo(true);
        AppSession.getInstance().getFilterSettings().setLevel2(true);
        AppSession.getInstance().getFilterSettings().setNacs(true);
        AppSession.getInstance().getFilterSettings().setRestrictedAccess(false);
        AppSession.getInstance().getFilterSettings().setIncludeNetworkList(new ArrayList<>());
        AppSession.getInstance().getFilterSettings().setExcludeNetworkList(new ArrayList<>());
        AppSession.getInstance().getFilterSettings().setNetworks(new ArrayList<>());

        // Both filter preference stores are cleared as well as the session object, so the filter
        // is reset in all three places.
        FilterPreferences.getInstance().clear();

        new FilterPrefs(this).reset();

        //reset the stored search coordinates
        SharedPreferencesUtility.putOnSharedPreference("latitude", "0");
        SharedPreferencesUtility.putOnSharedPreference("longitude", "0");
    }

    /**
     * Inspects only the last fragment in the manager's list, so a details fragment counts only
     * when it was added last. An empty or null list returns false.
     */
    private boolean isDetailsFragmentShown() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (fragmentList != null && !fragmentList.isEmpty()) {
                Fragment fragment = fragmentList.get(fragmentList.size() - 1);
                if (fragment != null) {
                    // Any of the three types counts, including HydrogenStationsFragment.
                    return fragment instanceof DealerDetailsFragment
                            || fragment instanceof HydrogenStationsFragment
                            || fragment instanceof ChargingStationDetailsFragment;
                }
            }
        }
        return false;
    }

    private boolean isHydrogenInfoVisible() {
        // The null check covers calls made before onCreate binds the views. Either of the two info
        // layouts being visible returns true.
        return (hydrogenInfoLayout != null &&
                (hydrogenInfoLayout.getVisibility() == View.VISIBLE ||
                        hydrogenInfoTwoGxLayout.getVisibility() == View.VISIBLE));
    }

    private boolean isFilterFragmentShown() {
        // Looks fragments up by tag, so a fragment counts only if it was added with its simple
        // class name as its tag. Finding any one of the four is enough.
        return getSupportFragmentManager().findFragmentByTag(CuxFilterViewMoreFragment.class.getSimpleName()) != null
                || getSupportFragmentManager().findFragmentByTag(ChargeStationsFilterFragment.class.getSimpleName()) != null
                || getSupportFragmentManager().findFragmentByTag(HydrogenStationsFragment.class.getSimpleName()) != null
                || getSupportFragmentManager().findFragmentByTag(ChargingStationDetailsFragment.class.getSimpleName()) != null;
    }

    private void setFilterActionBar() {
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.close);
            Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.places_filters));
        }
    }

    private void setMapActionBar() {
        // Restores the map look with the back icon. Entry flag 6 gets the charge station title and
        // every other flag the maps title.
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.backicon);
            if (entryFlag == 6) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.charge_station_title));
            } else {
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.maps_label));
            }
        }
    }

    /**
     * Build the filter for location provider changes; no receiver is registered with it.
     */
    private void buildLocationProviderFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.location.LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.setPriority(100);
    }

    private boolean shouldFinishOnBack() {
        // True for entry flags 3, 5, 6 and 7 whatever the state. For other flags it is true only
        // when the presenter's search level is 0 or less and the fragment panel is at most 5 dp
        // tall; for example a collapsed panel at level 0 finishes the activity.
        return entryFlag == 5
                || entryFlag == 6
                || entryFlag == 3
                || entryFlag == 7
                || (mapPresenter.getSearchLevel() <= 0
                && searchFragment.getPanelHeight() <= MapUtils.dpToPx(5));
    }

    /*
     * Main toolbar for the activity. Its title depends on the entry flag.
     */
    private void configureToolbar(Toolbar toolbar) {
        // Does nothing unless both the toolbar and the action bar exist. Flags 1 and 3 get the
        // maps title only when the flag is 1 and the selected vehicle is a supported type with the
        // map feature; otherwise they get the dealer search title. Flags 2, 5, 6 and 7 get the
        // maps title, and other flags keep the default title.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            if (entryFlag == 1
                    || entryFlag == 3) {
                if (VehicleTypeUtils.isSupportedType(AppUtils.getSelectedVehicle().getVIN())
                        && VehicleFeatureUtils.hasMapFeature(AppUtils.getSelectedVehicle().getVIN())
                        && entryFlag == 1) {
                    getSupportActionBar().setTitle(getString(R.string.maps_label));
                } else {
                    getSupportActionBar().setTitle(getString(R.string.dealer_search_hint));
                }
            } else if (entryFlag == 2
                    || entryFlag == 5
                    || entryFlag == 7
                    || entryFlag == 6) {
                getSupportActionBar().setTitle(getString(R.string.maps_label));
            }
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            // Scroll flags of 0 give the toolbar no scroll behaviour inside the AppBarLayout.
            params.setScrollFlags(0);
        }
    }

    private void requestLocationUpdates() {
        // Runs only with a connected client and a granted permission, which demo mode always
        // treats as granted. The last known fix is read first, before any update arrives.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (AppUtils.isDemoMode())
                locationPermission = PackageManager.PERMISSION_GRANTED;
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                // To retrieve current location.
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // Request location updates.
                LocationRequest locationRequest = new LocationRequest();
                // Both intervals are 3000 ms, so fixes are requested about every three seconds at
                // high accuracy.
                locationRequest.setInterval(3000L);
                locationRequest.setFastestInterval(3000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                // Marks location as required for this settings request.
                builder.setAlwaysShow(true);

                // Demo mode starts no real updates. It pushes defaultLocation to the fragment
                // instead and calls connect on the client.
                if (!AppUtils.isDemoMode()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                } else {
                    currentLocation = defaultLocation();
                    searchFragment.updateLocation(currentLocation, false);
                    googleApiClient.connect();
                }

                // The settings check runs in both the demo and the real branch. Its result is
                // handled in handleLocationSettingsResult.
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                        .setResultCallback(result -> handleLocationSettingsResult(result));
            }
        }
    }

    /**
     * Reached from onBackPressed when exactly two back stack entries remain. If shouldFinishOnBack
     * holds, the activity ends. Otherwise flag 1 also navigates to the dashboard or the vehicle
     * screen, depending on the selected vehicle's type and map feature.
     */
    private void navigateBackStep() {
        if (shouldFinishOnBack()) {
            finish();
        } else {
            if (entryFlag == 1) {
                if (VehicleTypeUtils.isSupportedType(AppUtils.getSelectedVehicle().getVIN())
                        && VehicleFeatureUtils.hasMapFeature(AppUtils.getSelectedVehicle().getVIN()))
                    mapPresenter.navigateToDashboard(this);
                else
                    mapPresenter.navigateToVehicle(this, vin);
            }
            // On every path that does not finish, the details state and the search are reset and
            // the list is collapsed.
            mapPresenter.setDetailsOpen(false);
            mapPresenter.resetSearch();
            searchFragment.refreshMap();
            searchFragment.setListExpanded(false);
        }
    }

    private void popFragmentBackStack() {
        // Pops the top fragment through the superclass back handling before tidying state for the
        // entry flag.
        super.onBackPressed();
        if (entryFlag == 1) {
            mapPresenter.setSelectedItem(null);
        } else if (entryFlag == 2) {
            getSupportActionBar().setTitle(getString(R.string.maps_label));
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            // The depth checked here is read right after the pop. A depth of 3 resets the search
            // and refreshes the map, 4 clears the selection, and other depths only fix the title
            // and icon.
            if (getSupportFragmentManager().getBackStackEntryCount() == 3) {
                mapPresenter.resetSearch();
                searchFragment.refreshMap();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 4) {
                mapPresenter.setSelectedItem(null);
            }
        } else if (entryFlag == 6
                || entryFlag == 7) {
            mapPresenter.setSelectedItem(null);
            // Flags 6 and 7 pick the action bar look from whichever fragment now sits in
            // contentFrame.
            if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof ChargeStationsFilterFragment) {
                AppUtils.hideKeyboard(this);
                setFilterActionBar();
            } else if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof MapSearchFragment) {
                AppUtils.hideKeyboard(this);
                setMapActionBar();
            }
        }
        // The search level is set to 0 for every entry flag.
        mapPresenter.setSearchLevel(0);
    }

    /**
     * @return entry Arguments
     */
    private Bundle getEntryArguments() {
        // Returns the launching intent's extras, which may be null. If reading them throws, a new
        // bundle carrying only the current entryFlag is returned instead.
        try {
            return getIntent().getExtras();
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putByte("entryFlag", entryFlag);
            return bundle;
        }
    }

    /**
     * Create an instance of Google Play services API client
     */
    public synchronized void buildGoogleApiClient() {
        // enableAutoManage with client id 0 ties connection to this activity's lifecycle and
        // routes unresolved failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /*
     * Use the default location if the vehicle status flow was denied the permission,
     * else check the location permission.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // The stored locationPermission flag is written true only when permission is denied under
        // flag 2, and false on any grant. Later flag-2 connections therefore skip the prompt and
        // use the default location until a grant happens.
        if (entryFlag == 2
                && SharedPreferencesUtility.getBooleanFromSharedPreferences("locationPermission", this)) {
            currentLocation = defaultLocation();
            searchFragment.updateLocation(currentLocation, false);
            return;
        }
        checkLocationPermission();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Setup fragment and set entry flag
     */
    public void setupFragment() {
        // Reuses the map fragment already in contentFrame, as after recreation, so only one map
        // fragment is ever added. It is found by its tag, since a details fragment may be on top.
        searchFragment = (MapSearchFragment) getSupportFragmentManager().findFragmentByTag(MapSearchFragment.class.getSimpleName());

        if (searchFragment == null) {
            searchFragment = MapSearchFragment.newInstance();
            searchFragment.setArguments(getEntryArguments());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.contentFrame, searchFragment, searchFragment.getClass().getSimpleName());
            // The map fragment's own back stack entry is part of the depth that onBackPressed
            // compares against 2.
            ft.addToBackStack(null);
            ft.commit();
        }

        // Created on every call, including when the fragment is reused, so mapPresenter always
        // wraps the current searchFragment.
        mapPresenter = new MapSearchPresenter(searchFragment);
        new MapSearchInteractor(mapPresenter);
    }

    /**
     * Check for location permission. Request it if not granted, else trigger location updates.
     */
    public void checkLocationPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (AppUtils.isDemoMode())
            locationPermission = PackageManager.PERMISSION_GRANTED;
        List<String> permissions = new ArrayList<>();

        // Without permission, the loader is kept up through awaitingPermission and fine location
        // is requested with code 2. The answer arrives in onRequestPermissionsResult.
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!permissions.isEmpty()) {
                awaitingPermission = true;
                showProgressBar();
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2);
            }
        } else {
            //Don't request location while a details fragment is displayed
            if (!isDetailsFragmentShown()) {
                requestLocationUpdates();
            }
        }
    }

    /**
     * @return GoogleApiClient
     */
    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    protected void onAction(Object data, int action) {

    }

    @Override
    public void onConnectionSuspended(int responseStatus) {

    }

    @Override
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        // Ignored while awaitingPermission is set, so finish, onLocationChanged and
        // onActivityResult cannot drop the loader during a system dialog.
        if (progressBar != null && !awaitingPermission) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The loader stays visible if a dialog is still pending when the activity finishes.
        hideProgressBar();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For activity result
        awaitingPermission = false;
        // Only request code 1, the settings resolution, is handled. OK re-arms locationReceived
        // and reconnects the client so onConnected runs the permission and update flow again. The
        // client is left disconnected while a details fragment is on top. Cancel falls back to
        // defaultLocation.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        locationReceived = false;
                        if (googleApiClient.isConnected())
                            googleApiClient.disconnect();
                        if (!isDetailsFragmentShown()) {
                            googleApiClient.connect();
                        }
                        hideProgressBar();
                        break;
                    case RESULT_CANCELED:
                        hideProgressBar();
                        currentLocation = defaultLocation();
                        searchFragment.updateLocation(currentLocation, false);
                        break;
                }
                break;

        }
    }

    /**
     * When backButton is pressed. Check current layout state & perform corresponding action
     */
    @Override
    public void onBackPressed() {
        // Checks run in this order. A visible loader blocks back entirely. Flag 3 leaves for the
        // home, vehicle or previous screen. Flag 5 finishes when the session marks calendar dealer
        // details. Otherwise an open hydrogen info layout is closed first, or finishes for flag 7.
        // After that the back stack depth decides: above 2 pops one fragment, exactly 2 runs
        // navigateBackStep, and fewer finishes.
        AppLogger.getInstance().debug("onBackPressed", "BackStackEntryCount : " + getSupportFragmentManager().getBackStackEntryCount());
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            /* Disable back action while the loader is visible */
            return;
        }
        if (entryFlag == 3) {
            if (AppUtils.isDemoMode()) {
                if (VehicleTypeUtils.isSupportedType(AppUtils.getSelectedVehicle().getVIN())) {
                    AppUtils.openHomeScreen();
                } else {
                    mapPresenter.navigateToVehicle(this, AppUtils.getSelectedVehicle().getVIN());
                }
            } else {
                // The country code comes from vin, or from the selected vehicle's VIN when vin is
                // empty. Non-CA codes go to the vehicle screen and CA codes to the presenter's
                // navigateBack.
                if (!"CA".equalsIgnoreCase(AppUtils.getCountryCode(
                        TextUtils.isEmpty(vin) ? AppUtils.getSelectedVehicle().getVIN() : vin))) {
                    mapPresenter.navigateToVehicle(this, vin);
                } else {
                    mapPresenter.navigateBack();
                }
            }
        } else if (entryFlag == 5
                && AppSession.getInstance().getFilterSettings().isCalendarDealerDetails()) {
            finish();
        } else {

            if (hydrogenInfoLayout.getVisibility() == View.VISIBLE
                    || hydrogenInfoTwoGxLayout.getVisibility() == View.VISIBLE) {
                if (entryFlag == 7) {
                    finish();
                } else {
                    // Restores the panel to 40 dp and shows the map content again in place of the
                    // info layouts.
                    searchFragment.setPanelHeight(MapUtils.dpToPx(40));
                    getSupportActionBar().setTitle(getString(R.string.maps_label));
                    searchFragment.refreshMap();
                    hydrogenInfoLayout.setVisibility(View.GONE);
                    hydrogenInfoTwoGxLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
                popFragmentBackStack();
            } else if ((getSupportFragmentManager().getBackStackEntryCount() == 2)) {
                navigateBackStep();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapsearch);

        buildGoogleApiClient();
        buildLocationProviderFilter();

        // getByte returns 0 when the extra is missing from non-null extras, so entryFlag becomes 0
        // and matches no flag branch. With no extras at all it stays 1.
        if (getIntent().getExtras() != null) {
            entryFlag = getIntent().getExtras().getByte("entryFlag");
        }

        if (getIntent().getExtras() != null &&
                !TextUtils.isEmpty(getIntent().getExtras().getString("vin")))
            vin = getIntent().getExtras().getString("vin");

        MapUtils.setupWindow(this, false);

        hydrogenInfoLayout = findViewById(R.id.rl_hydrogen_info);
        hydrogenInfoTwoGxLayout = findViewById(R.id.rl_hydrogen_info_twogx);
        contentLayout = findViewById(R.id.contentFrame);

        Button continueButton = findViewById(R.id.btn_continue);
        Button continueTwoGxButton = findViewById(R.id.btn_continue_twogx);

        continueButton.setOnClickListener(this);
        continueTwoGxButton.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar_summary);

        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar and the entryFlag read, since it depends on both.
        configureToolbar(toolbar);

        // Runs before setupFragment, so the filter state is already reset when the fragment is
        // created or reused.
        resetSearchState();
        /*
         * Create the map search fragment if needed and attach the presenter to it.
         * */
        setupFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);

        // Done starts hidden. Items are then shown according to the last fragment in the manager's
        // list, and all other items keep the visibility set in the menu resource.
        MenuItem done = menu.findItem(R.id.action_done);
        done.setVisible(false);
        MenuItem doneDisables = menu.findItem(R.id.action_doneDisables);
        MenuItem moreNetwork = menu.findItem(R.id.action_more_network);
        MenuItem cancel = menu.findItem(R.id.action_cancel);

        try {
            if (getSupportFragmentManager().getFragments() != null
                    && !getSupportFragmentManager().getFragments().isEmpty()) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);

                if (fragment != null) {
                    // The filter fragment shows the disabled done item, the stations list shows an
                    // enabled cancel, and the view-more network fragment shows an enabled
                    // more-network item with both done items hidden.
                    if (fragment instanceof ChargeStationsFilterFragment
                            && fragment.isAdded()) {

                        doneDisables.setVisible(true);
                        done.setVisible(false);

                    } else if (fragment instanceof ChargingStationsListFragment
                            && fragment.isAdded()) {

                        cancel.setVisible(true);
                        cancel.setEnabled(true);

                    } else if (fragment instanceof CuxFilterViewMoreFragment
                            && fragment.isAdded()) {

                        doneDisables.setVisible(false);
                        done.setVisible(false);

                        moreNetwork.setVisible(true);
                        moreNetwork.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Invalid fixes are dropped before currentLocation is touched. Valid ones always replace
        // it, even after the first fix was forwarded.
        if (MapUtils.isInvalidLocation(location)) {
            return;
        }

        currentLocation = location;
        // Only the first valid fix after locationReceived was cleared hides the loader, reaches
        // the fragment and stops updates. Later fixes only update currentLocation.
        if (currentLocation != null && !locationReceived) {
            Double latitude = currentLocation.getLatitude();
            Double longitude = currentLocation.getLongitude();
            AppLogger.getInstance().debug(MapSearchActivity.class.getSimpleName(), "onLocationChanged : " + latitude + " | " + longitude);
            hideProgressBar();
            searchFragment.updateLocation(currentLocation, true);
            locationReceived = true;
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home closes open hydrogen info or a filter-type fragment through onBackPressed.
            // Otherwise flag 3 goes to the vehicle screen, flag 1 to the dashboard, and other
            // flags finish. The superclass result is returned in every case.
            if (isHydrogenInfoVisible() || isFilterFragmentShown()) {
                onBackPressed();
                AppUtils.hideKeyboard(this);
            } else if (entryFlag == 3) {
                mapPresenter.navigateToVehicle(this, vin);
            } else if (entryFlag == 1) {
                mapPresenter.navigateToDashboard(this);
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is read, matching the single permission requested in
        // checkLocationPermission. A grant stores false and reconnects the client so onConnected
        // runs again and now finds the permission. A denial, or an empty result, stores true only
        // for flag 2, releases the loader and falls back to defaultLocation.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SharedPreferencesUtility.putOnSharedPreference("locationPermission", false, this);
            // The permission dialog is answered, so the first fix may hide the loader.
            awaitingPermission = false;
            // Permission is granted
            AppLogger.getInstance().log("ExampleTag", " yay!  User has permitted.");
            if (googleApiClient.isConnected())
                googleApiClient.disconnect();
            googleApiClient.connect();
        } else {  //permission denied
            if (entryFlag == 2) {
                SharedPreferencesUtility.putOnSharedPreference("locationPermission", true, this);
            }
            awaitingPermission = false;
            hideProgressBar();
            currentLocation = defaultLocation();
            searchFragment.updateLocation(currentLocation, false);
            AppLogger.getInstance().log("ExampleTag", " oOPs! User has not permitted.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The loader view is looked up lazily here, so show and hide calls before the first resume
        // do nothing.
        if (progressBar == null)
            progressBar = findViewById(R.id.dashboard_progress_bar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect with google play client
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onClick(View v) {
        // Both continue buttons close the hydrogen info layouts, show the map content and store
        // that the user continued.
        if(v.getId() == R.id.btn_continue
                || v.getId() == R.id.btn_continue_twogx) {
            getSupportActionBar().setTitle(R.string.maps_label);
            hydrogenInfoLayout.setVisibility(View.GONE);
            hydrogenInfoTwoGxLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            SharedPreferencesUtility.putOnSharedPreference("isHydrogenInfoContinueClicked", true, this);
            // Flag 7 then loads hydrogen stations, and other flags run a search at the current map
            // centre with an empty query.
            if(entryFlag == 7) {
                searchFragment.loadHydrogenStations(false);
            } else {
                searchFragment.getPresenter().search(null, searchFragment.getMapCenter(), "");
            }
        }
    }

}
