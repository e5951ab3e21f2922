/*
 * Lets the user place a circular area on a Google map and pass it, with its settings, to an
 * AddGeoFencePresenter when Next is tapped. The centre comes from the device's last known
 * location, a typed search and its result list, the my-location button, or a saved entry from
 * AppSession picked by the "position" extra. The radius comes from one of two seek bars, chosen by
 * a feature toggle ("alert mode"). The presenter draws, searches and zooms, and calls back into
 * this view to change its address, marker flags and result list. The presenter must be attached
 * before the map is ready. A bottom sheet snaps between collapsed, half and expanded peek heights
 * after each drag.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c10.ResultsAdapter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvivia.common.app.BaseFragment;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.model.mappoi.mapsearch.Result;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.AddGeoFenceActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.AppLogger;

import base.ProgressDialogHelper;

import analytics.AnalyticsTracker;

import q20.GeoFenceView;
import q20.AddGeoFencePresenter;

import helper.FeatureToggles;

import u20.GeoFenceInfoWindowAdapter;

import session.AppSession;

import b30.ScheduleUtils;

/**
 * Acts as its own listener for text, clicks, editor actions, seek bar changes, search result taps
 * and the map callback, so most user input arrives through the overridden methods below.
 */
public class AddGeoFenceFragment extends BaseFragment implements GeoFenceView, OnMapReadyCallback, TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, SeekBar.OnSeekBarChangeListener, ResultsAdapter.OnResultClickListener {

    private MapView mapView;
    private LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private ImageView clearTextButton;
    private EditText searchEditText;
    /**
     * Set when the search box is tapped. onSheetStateChanged then shows the keyboard once, after
     * the sheet settles, and clears it. A submitted search also clears it.
     */
    private boolean searchFocused;
    private boolean stayWithinArea = true; // default
    /**
     * Read from the "geofenceIsActive" extra, defaulting to true. It is only forwarded to
     * presenter.onNextClicked.
     */
    private boolean geofenceActive;

    private GoogleMap googleMap;
    private View bottomSheetView;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView addressText;

    /**
     * halfHeight is the sheet's measured height after its first layout pass and is 0 until then.
     * expandedHeight is 80% and collapsedHeight 5% of the screen height, all in pixels.
     * setSheetState compares peek values against them.
     */
    private int halfHeight;
    private int expandedHeight;
    private int collapsedHeight;
    /**
     * Tells computeSheetTarget which snapping rules to use. setSheetState sets it, and
     * onSheetStateChanged also sets it when a search-focused sheet reaches STATE_EXPANDED.
     */
    private boolean expanded = false;
    /**
     * Two-step handshake for snapping. dragging is set on STATE_DRAGGING, settleRequested on a
     * touch ACTION_UP while dragging, and the next onSheetSlide clears both and snaps.
     */
    private boolean dragging;
    private boolean settleRequested;
    /**
     * Last trimmed address shown in addressText. It is passed to every presenter.drawGeofence
     * call, so it is refreshed before drawing where possible.
     */
    private String currentAddress;
    private String phoneNumber;
    /**
     * -1 means a new area is being added; any other value indexes AppSession's saved list.
     * readIntentExtras overwrites it with the "position" extra, which Bundle.getInt reads as 0
     * when that key is absent.
     */
    private int geofencePosition = -1;
    /**
     * Replaced by the "entrytaggeofence" extra when present. The value "updategeofencetovehicle"
     * enables the delayed radius refresh in alert mode.
     */
    private String sendAction = "sendgeofencetovehicle";
    private TextView radiusText;
    private TextView radiusValueText;
    private SeekBar alertRadiusSeekBar;
    private SeekBar radiusSeekBar;
    private LinearLayout radiusSeekBarLayout;
    private LinearLayout alertRadiusLayout;
    private View onStarLogoLayout;
    private TextView noResultsText;
    private View googleResultsLayout;
    private View radiusDetailLayout;
    /**
     * String list from the "nick_name_list" extra, forwarded unchanged to onNextClicked.
     */
    ArrayList nickNameList;
    private TextView boundaryLabel;

    private AddGeoFencePresenter presenter;
    private MenuItem nextMenuItem;
    /**
     * Radius in display units: km when the country code is CA, miles otherwise. onProgressChanged
     * derives it from the seek bar with a minimum of 1, and it starts at 10.
     */
    private int radius = 10;

    /**
     * selectedLocation is the centre of the drawn area. deviceLocation is the device's last fix
     * and gates enabling Next on seek bar and menu changes.
     */
    private Location selectedLocation;
    private Location deviceLocation;

    /**
     * True while a search result is shown as the centre. handleBack then returns to the result
     * list instead of finishing the activity.
     */
    private boolean googleResultPicked = false;
    private ResultsAdapter resultAdapter;
    private RecyclerView googleResultList;
    /**
     * Once the user moves the seek bar, drawExistingGeofence uses this.radius rather than the
     * saved radius.
     */
    private boolean radiusChanged = false;
    /**
     * Passed to presenter.drawGeofence as its marker-moved flag. The presenter sets it through
     * setMarkerMoved, and onMyLocationFound sets it true.
     */
    private boolean useGpsLocation = false;
    /**
     * radius converted to metres: 1000 per km, or 1609.34 per mile (10 miles gives 16093.4). It is
     * 0 until updateRadiusText or onProgressChanged runs, and is used as the search radius.
     */
    private double radiusMeters;
    private boolean markerDropped = false;
    /**
     * Set by the presenter through setSearchLocation. searchAddress prefers it over deviceLocation
     * as the search origin.
     */
    private Location pickedLocation;

    private boolean isAlertMode = false;

    /**
     * Weak reference to the shown progress dialog. hideProgress nulls it after dismissing, so
     * showProgress can create a new one.
     */
    private WeakReference progressDialogRef;

    /**
     * Every callback is empty, so registering it in onStart only keeps GPS updates requested; the
     * locations this fragment uses come from fusedLocationClient.getLastLocation.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The presenter is not created here. It must be supplied through setPresenter or
     * attachPresenter before onMapReady, which calls it without a null check.
     */
    public static AddGeoFenceFragment newInstance() {
        return new AddGeoFenceFragment();
    }


    /**
     * App events are ignored by this fragment.
     */
    @Override
    protected void handleAppEvent(Object appEvent, int notificationID) {

    }


    /* ----------------------------------------------------------------------
     * Lifecycle
     * ---------------------------------------------------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: readIntentExtras and checkAlertMode must run before initViews and
        // setupViewVisibility. Those branch on isAlertMode and bind only one of the two seek bars,
        // leaving the other null.
        View root = inflater.inflate(
                R.layout.fragment_addgeofence, container, false);

        // Context‑dependent services
        if (getActivity() != null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            locationManager =
                    (LocationManager) getActivity()
                            .getSystemService(Context.LOCATION_SERVICE);
        }

        // Sheet heights
        expandedHeight  = percentOfScreenHeight(80);
        // On a 2000 px tall screen this gives 100 px collapsed and 1600 px expanded. Without an
        // activity both are 0.
        collapsedHeight = percentOfScreenHeight(5);

        readIntentExtras();

        checkAlertMode();

        initViews(root);

        setupViewVisibility();

        return root;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The MapView gets onCreate with no saved state and is resumed at once. getMapAsync later
        // calls onMapReady on this fragment.
        mapView = view.findViewById(R.id.map_view);
        if (mapView != null) {
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Asks for GPS updates at most every 60 s or 3 metres of movement. A missing location
            // permission raises SecurityException, which is only logged.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    60 * 1000,      // 60 s
                    3.0f,
                    locationListener);
        } catch (SecurityException e) {
            AppUtils.logException(e);
        }

        if (mapView != null) {
            mapView.onStart();
        }
        // The map lifecycle is forwarded even without a presenter; only presenter.start is
        // skipped.
        if (presenter == null) {
            return;
        }
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
        // Location updates stop on every onStop, pairing with the request in onStart.
        locationManager.removeUpdates(locationListener);
        if (presenter == null) {
            return;
        }
        presenter.stop();
    }

    /* ----------------------------------------------------------------------
     * UI Initialisation
     * ---------------------------------------------------------------------- */

    private void initViews(View root) {

        // Needed so onCreateOptionsMenu runs and the Next item exists for setSaveMenuEnabled.
        setHasOptionsMenu(true);

        searchEditText = root.findViewById(R.id.editText_search);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnClickListener(this);

        clearTextButton = root.findViewById(R.id.imageView_clearText);
        clearTextButton.setOnClickListener(this);

        addressText = root.findViewById(R.id.tv_address);
        radiusText  = root.findViewById(R.id.tv_radius_text);

        // Only the seek bar for the current mode is bound. The alert bar gets its padding and
        // listener later, in setupViewVisibility.
        if (isAlertMode) {
            alertRadiusSeekBar = root.findViewById(R.id.bev3_sb_radius);

        } else {
            radiusSeekBar = root.findViewById(R.id.sb_radius);
            radiusSeekBar.setPadding(30, 0, 30, 0);
            radiusSeekBar.setOnSeekBarChangeListener(this);
        }

        onStarLogoLayout         = root.findViewById(R.id.layout_on_star_logo);
        boundaryLabel            = root.findViewById(R.id.tv_set_boundary_label);
        radiusValueText          = root.findViewById(R.id.tv_radius);
        radiusSeekBarLayout      = root.findViewById(R.id.ll_geofence_radius_seekbar);
        alertRadiusLayout        = root.findViewById(R.id.ll_bev3_alert_radius_seekbar);

        noResultsText            = root.findViewById(R.id.no_results_found);
        googleResultsLayout      = root.findViewById(R.id.layout_google_results);
        radiusDetailLayout       = root.findViewById(R.id.layout_radius_detail);

        // The result list is filled by showSearchResults. The adapter is created on the first
        // non-empty result set.
        googleResultList         = root.findViewById(R.id.google_result_list);
        googleResultList.setHasFixedSize(true);
        if (getActivity() != null) {
            googleResultList.setLayoutManager(
                    new LinearLayoutManager(getActivity()));
        }
        googleResultList.setItemAnimator(new DefaultItemAnimator());

        View myLoc = root.findViewById(R.id.imageView_myLocation);
        myLoc.setOnClickListener(this);

        // Sets radiusMeters for the initial radius of 10 and writes the unit label. Searches made
        // before any seek bar change use this value.
        updateRadiusText();
        showNetworkWarningIfOffline();

        // Runs last so the sheet's layout listener can measure it after the other views are bound.
        setupBottomSheet(root);
    }

    private void setupViewVisibility() {
        // shows the alert or the geofence radius controls
        if (isAlertMode) {
            boundaryLabel.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.GONE);
            radiusValueText.setVisibility(View.VISIBLE);
            radiusSeekBarLayout.setVisibility(View.GONE);
            alertRadiusLayout.setVisibility(View.VISIBLE);
            onStarLogoLayout.setVisibility(View.VISIBLE);
            alertRadiusSeekBar.setPadding(30, 0, 30, 0);
            alertRadiusSeekBar.setOnSeekBarChangeListener(this);
            // In alert mode the label first shows the default radius. An update may replace it 500
            // ms later through scheduleRadiusRefresh.
            scheduleRadiusRefresh();
            updateRadiusLabel();
            AnalyticsTracker.getInstance().trackState("view add alert", "Add Alert - Radius", "");
        } else {
            // the normal geofence seekbar view should be displayed
            radiusSeekBarLayout.setVisibility(View.VISIBLE);
            alertRadiusLayout.setVisibility(View.GONE);
        }
    }

    private void setupBottomSheet(View root) {

        bottomSheetView = root.findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws unless the sheet view's layout parameters carry a
        // BottomSheetBehavior, as a CoordinatorLayout child declares.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                onSheetSlide(bottomSheet, slideOffset);
            }
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                onSheetStateChanged(newState);
            }
        });

        // sizes the sheet once it has been laid out
        bottomSheetView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the measurement runs once. The sheet's
                        // own height becomes halfHeight and is applied as a collapsed peek height.
                        bottomSheetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        halfHeight = bottomSheetView.getHeight();
                        AppLogger.getInstance().debug("onGlobalLayout", "Runnable>> viewShowHalf = " + halfHeight);
                        setSheetState(halfHeight);
                    }
                });

    }

    /* ----------------------------------------------------------------------
     * Public helpers
     * ---------------------------------------------------------------------- */

    public void enableMyLocation() {
        // No-op until onMapReady has stored the map. A missing permission is logged, not thrown.
        if (googleMap != null) {
            try {
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) { AppUtils.logException(e); }
        }
    }

    public void attachPresenter(AddGeoFencePresenter presenter) {
        this.presenter = presenter;

    }


    @Override
    public void onResultClicked(Result result) {
        AppLogger.getInstance().debug("GeoClient", "Add GeoFence, On Google List click");
        // The presenter is told first. The label is then refreshed, and showSelectedResult moves
        // the centre and redraws.
        presenter.onResultSelected(result);
        updateRadiusText();
        showSelectedResult(result);
    }

    /**
     * method to fetch address from keyboard search
     */
    @Override
    public void showSearchedLocation(double lat, double lng) {
        // Trims the string from ScheduleUtils.getAddress and passes it to the presenter with the
        // coordinates and map for zooming.
        String addr = ScheduleUtils.getAddress(lat, lng, getActivity()).trim();
        // to zoom in to the location of the searched address
        presenter.zoomToLocation(lat, lng, googleMap, getActivity(),addr);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (getActivity() != null) {
            MapsInitializer.initialize(getActivity());
        }
        googleMap = map;
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The presenter gets the map before any drawing. The padding uses halfHeight, which is
        // still 0 if the sheet has not been laid out yet.
        presenter.setMap(map);
        presenter.setMapPadding(halfHeight);

        // custom info window in alert mode
        if(isAlertMode) {
            // Only alert mode replaces the default info window on markers.
            googleMap.setInfoWindowAdapter(new GeoFenceInfoWindowAdapter(getActivity()));
        }

        try {
            if (getActivity() != null) {
                // The activity-scoped success listener feeds the last known fix to
                // onInitialLocation, which ignores a null location.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), location -> onInitialLocation(location));
            }
        } catch (SecurityException e) { AppUtils.logException(e); }

    }

    @Override
    public void updateAddress(double latitude, double longitude) {
        // Both a null and an empty address leave addressText and currentAddress unchanged.
        // Otherwise the looked-up string is fetched again and trimmed.
        if (getActivity() != null && !TextUtils.isEmpty(ScheduleUtils.getAddress(latitude, longitude, getActivity()))) {
            currentAddress = ScheduleUtils.getAddress(latitude, longitude, getActivity()).trim();
            addressText.setText(currentAddress);
        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves three views, told apart by view id.
        int id = v.getId();
        if (id == R.id.editText_search) {
                    if (getActivity() != null) {
                        AppUtils.showKeyboard(getActivity(), searchEditText);
                    }
                    searchFocused = true;
                    searchEditText.requestFocus();
                    searchEditText.setCursorVisible(true);
        } else if (id == R.id.imageView_clearText) {
                // Clearing resets the map and returns from the result list to the radius panel. It
                // redraws around the device fix, if any, without the marker-moved flag. Next is
                // enabled only when that fix exists.
                clearTextButton.setVisibility(View.GONE);
                searchEditText.setText("");
                googleMap.clear();
                googleResultsLayout.setVisibility(View.GONE);
                radiusDetailLayout.setVisibility(View.VISIBLE);
                if (deviceLocation != null) {
                    drawGeofenceAt(deviceLocation, googleMap, false);
                    setSaveMenuEnabled(true);
                }
                googleResultPicked = false;
                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity());
                }
        } else if (id == R.id.imageView_myLocation) {
                requestCurrentLocation();
        }
    }

    @Override
    public boolean onEditorAction(TextView v,
                                  int actionId,
                                  KeyEvent event) {

        // With GPS off, the prompt is shown and false is returned, so the editor action is not
        // consumed. Every other path returns true.
        if (!isGpsEnabled()) {
            return showEnableGpsPrompt();
        }

        // Only the search action with non-empty text starts a search. Any other action, or empty
        // text, just hides the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                && searchEditText.getText().toString().length() > 0) {

            // Removes the previous search marker before a new search draws its own.
            if (presenter.getSearchMarker()  != null) {
                presenter.getSearchMarker().remove();
            }

            if (AppUtils.isNetworkAvailable()) {
                searchAddress();
            } else if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.unable_label),
                        getString(R.string.netwok_label));
            }
            searchFocused = false;
            hideKeyboard();
        } else {
            hideKeyboard();
        }
        return true;
    }

    /* ----------------------------------------------------------------------
     * Seek‑bar callbacks
     * ---------------------------------------------------------------------- */

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress,
                                  boolean fromUser) {
        AppLogger.getInstance().info(AddGeoFenceFragment.class.getSimpleName(), "onProgressChanged : " + progress);
        // Next stays disabled at progress 0 or without a device fix, even though the radius below
        // becomes 1.
        if (deviceLocation == null || progress == 0) {
            setSaveMenuEnabled(false);
        }else {
            setSaveMenuEnabled(true);
        }

        radiusChanged = true; // to know that user has modified the radius

        if(isAlertMode)
        {
            // Geofence mode steps by 5: progress 2 gives 10 and progress 4 gives 20. Alert mode
            // uses progress as is: 7 gives 7. Progress 0 gives 1 in both modes.
            radius = progress == 0 ? 1 : progress;
        } else {
            radius = progress == 0
                    ? 1
                    : progress * 5;
        }
        // "CA".equalsIgnoreCase(null) is false, so a null country code falls to miles. Radius 10
        // gives 10000 m in CA and 16093.4 m elsewhere.
        if("CA".equalsIgnoreCase(AppUtils.getCountryCode()))
        {
            radiusMeters = radius * 1000.0;
        }else
        {
            radiusMeters = radius * 1609.34;
        }

        // Redraws only when a centre exists, passing the current marker flags and address so the
        // presenter can keep the marker state.
        if (selectedLocation != null && getActivity() != null) {
            presenter.drawGeofence(selectedLocation.getLatitude(),
                    selectedLocation.getLongitude(),
                    radius,
                    googleMap,
                    stayWithinArea,
                    getActivity(),
                    useGpsLocation
                    , markerDropped, currentAddress);
        }
        updateRadiusLabel();
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public void onStopTrackingTouch(SeekBar seekBar) { }

    /* ----------------------------------------------------------------------
     * Menu / navigation
     * ---------------------------------------------------------------------- */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back in the action bar goes through handleBack, so a picked search result is undone
        // before the activity closes.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                handleBack(getActivity());
            }
        } else if (item.getItemId() == R.id.action_next) {
            if (getActivity() != null) {
                // The action bar title is read here and passed through to the presenter with the
                // rest of the state.
                String title = ((AppCompatActivity) getActivity())
                        .getSupportActionBar().getTitle().toString();
                // The address is taken from the text shown on screen, not from currentAddress.
                presenter.onNextClicked(getActivity(),
                        radius,
                        addressText.getText().toString(),
                        geofencePosition,
                        sendAction,
                        stayWithinArea,
                        title,
                        phoneNumber,
                        nickNameList,
                        geofenceActive);

                // log the next tap in alert mode
                if(isAlertMode) {
                    AnalyticsTracker.getInstance().trackAction("tap next on add alert", "Add Alert - Radius", "", radiusValueText.getText().toString());
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_add_geofence, menu);
        }
        // The Next item is cached for setSaveMenuEnabled. It starts enabled only when the network
        // is available and a device fix exists.
        nextMenuItem = menu.findItem(R.id.action_next);
        setSaveMenuEnabled(AppUtils.isNetworkAvailable() && deviceLocation != null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /* ----------------------------------------------------------------------
     * UI helpers
     * ---------------------------------------------------------------------- */

    public void setSaveMenuEnabled(boolean enabled) {
        // Does nothing before the menu is created. Disabled items also get a dimmed icon so the
        // state is visible.
        if (nextMenuItem != null) {
            if (enabled) {
                nextMenuItem.setEnabled(true);
                nextMenuItem.getIcon().setAlpha(255);
            } else {
                nextMenuItem.setEnabled(false);
                nextMenuItem.getIcon().setAlpha(76); // 30 %
            }
        }
    }

    public void hideKeyboard() {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing only shows the clear button; the clear click is what hides it again.
        if (s.toString().length() > 0) {
            clearTextButton.setVisibility(View.VISIBLE);
        }
    }

    /* ----------------------------------------------------------------------
     * Public helpers
     * ---------------------------------------------------------------------- */

    public void handleBack(Activity activity) {
        // Back is two-level: after a picked result it restores the search and result list and
        // disables Next. Otherwise it finishes the given activity.
        if (googleResultPicked) {
            presenter.clearMap();
            presenter.restoreSearch();
            setSheetState(halfHeight);
            setSaveMenuEnabled(false);
            googleResultsLayout.setVisibility(View.VISIBLE);
            radiusDetailLayout.setVisibility(View.GONE);
            googleResultPicked = false;
        } else {
            activity.finish();
        }
    }

    /**
     * Same flow as onInitialLocation, but it neither marks the activity's location as ready nor
     * enables Next. For example, 1080 px over a scaledDensity of 2.625 gives about 411.4 dp of map
     * width.
     */
    public void setupLocation(Location location) {
        if (location != null) {
            try {
                AppLogger.getInstance().info(AddGeoFenceActivity.class.getSimpleName(),
                        "setupLocation : " + location.getLatitude() + " | " + location.getLongitude());
                deviceLocation = location;
                selectedLocation = location;
                if (getActivity() != null) {
                    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                    double mapViewWidthDP = mapView.getWidth() / dm.scaledDensity;
                    AppLogger.getInstance().debug("GeoClient", "onViewCreated >> mapWidth = " + mapViewWidthDP);
                    presenter.setMapWidth(mapViewWidthDP);
                    if (geofencePosition == -1) {
                        drawGeofenceAt(location, googleMap, false);
                    } else {
                        showExistingGeofence(googleMap);
                    }
                }
            } catch (SecurityException e) {
                AppUtils.logException(e);
            }
        }
    }

    /* ----------------------------------------------------------------------
     * Bottom sheet helpers
     * ---------------------------------------------------------------------- */

    public void setSheetState(int state) {
        // Only a value equal to expandedHeight expands the sheet. Any other value becomes the peek
        // height of a collapsed sheet, which is how the half and collapsed positions are both
        // shown.
        if (state == expandedHeight) {
            bottomSheetBehavior.setPeekHeight(state);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            expanded = true;
        } else {
            expanded = false;
            bottomSheetBehavior.setPeekHeight(state);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Multiplies before dividing to keep integer precision. With no activity the metrics stay at
     * their defaults and this returns 0.
     */
    public int percentOfScreenHeight(int percent) {
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels * percent / 100;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not an AddGeoFencePresenter.
        attachPresenter((AddGeoFencePresenter) presenter);
    }

    @Override
    public void hideProgress() {
        // Dismisses only a dialog that is still referenced and showing. Afterwards the reference
        // is dropped.
        if (progressDialogRef != null && progressDialogRef.get() != null
                && ((ProgressDialogHelper) progressDialogRef.get()).isShowing()) {
            ((ProgressDialogHelper) progressDialogRef.get()).dismiss();
            progressDialogRef = null;
        }
    }

    @Override
    public void showProgress() {
        // A new dialog is made when none is held or the held one is no longer showing. It cannot
        // be cancelled by back or by an outside touch.
        if (progressDialogRef == null || isProgressHidden()) {
            if (getActivity() != null) {
                progressDialogRef = new WeakReference(ProgressDialogHelper.create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle).setCancelable(false).setCanceledOnTouchOutside(false).show());
            }
        }
    }

    /**
     * False when there is no reference or the dialog was garbage collected, so showProgress then
     * relies on the null check alone.
     */
    private boolean isProgressHidden() {
        return progressDialogRef != null && progressDialogRef.get() != null && !((ProgressDialogHelper) progressDialogRef.get()).isShowing();
    }

    @Override
    public void updateRadiusText() {
        // Keeps radiusMeters in step with radius, as onProgressChanged does, and fills the radius
        // label with the km or mile unit for the current mode.
        if(AppUtils.getCountryCode() != null && "CA".equalsIgnoreCase(AppUtils.getCountryCode()))
        {
            radiusMeters = radius * 1000.0;
            if (getActivity() != null) {
                if(isAlertMode) {
                    radiusText.setText(getActivity().getString(R.string.alert_radius, getActivity().getString(R.string.unit_km)));
                }else{
                    radiusText.setText(getActivity().getString(R.string.geofence_radius, getActivity().getString(R.string.unit_km)));
                }
            }
        }else {
            radiusMeters = radius * 1609.34;
            if (getActivity() != null) {
                if(isAlertMode) {
                    radiusText.setText(getActivity().getString(R.string.alert_radius, getActivity().getString(R.string.miles)));
                }else{
                    radiusText.setText(getActivity().getString(R.string.geofence_radius, getActivity().getString(R.string.miles)));
                }
            }
        }
    }

    @Override
    public void showSearchResults(List searchResult) {
        // Switching to the result list disables Next and collapses the sheet to its half height. A
        // null or empty list only shows the no-results text and leaves the presenter's results
        // untouched.
        setSaveMenuEnabled(false);
        setSheetState(halfHeight);
        googleResultsLayout.setVisibility(View.VISIBLE);
        radiusDetailLayout.setVisibility(View.GONE);
        if (searchResult == null || searchResult.isEmpty()) {
            noResultsText.setVisibility(View.VISIBLE);
            googleResultList.setVisibility(View.GONE);
            return;
        }
        presenter.setSearchResults(searchResult);
        noResultsText.setVisibility(View.GONE);
        googleResultList.setVisibility(View.VISIBLE);
        // The adapter is built once with the first results. Later searches hand new results to the
        // same adapter.
        if (resultAdapter == null) {
            resultAdapter = new ResultsAdapter(searchResult, this);
            resultAdapter.notifyDataSetChanged();
            googleResultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.updateResults(searchResult);
        }
    }

    @Override
    public void showSelectedResult(Result result) {
        // Setting the seek bar to 2 fires onProgressChanged when the value changes. That sets
        // radius (10 in geofence mode, 2 in alert mode) before the draw below uses it.
        googleResultPicked = true;
        updateAddress(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng());
        setSaveMenuEnabled(true);
        googleResultsLayout.setVisibility(View.GONE);
        radiusDetailLayout.setVisibility(View.VISIBLE);
        if(isAlertMode) {
            alertRadiusSeekBar.setProgress(2);
        }else {
            radiusSeekBar.setProgress(2);
        }
        // Builds a Location from the result's coordinates so later seek bar changes redraw around
        // this centre.
        Location location = new Location("");
        location.setLatitude(result.getGeometry().getLocation().getLat());
        location.setLongitude(result.getGeometry().getLocation().getLng());
        selectedLocation = location;
        if (getActivity() != null) {
            presenter.drawGeofence(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng(), radius, googleMap, stayWithinArea,
                    getActivity(),
                    false, true, currentAddress);
        }
        setSheetState(halfHeight);
    }

    public boolean isGpsEnabled() {
        // Throws NullPointerException if locationManager was never obtained because onCreateView
        // had no activity.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void setMarkerMoved(boolean hasMarkerMovedFurther) {
        useGpsLocation = hasMarkerMovedFurther;
    }

    @Override
    public void setMarkerDragged(boolean markerDragged) {
        markerDropped = markerDragged;
    }

    @Override
    public void setSearchLocation(Location loc) {
        pickedLocation = loc;
    }

    private void searchAddress() {
        // Searches around the presenter-chosen location when one is set, else the device fix,
        // within the current radius in metres.
        if (pickedLocation != null) {
            presenter.searchAddress(searchEditText.getText().toString(), pickedLocation,
                    radiusMeters);
        } else {
            presenter.searchAddress(searchEditText.getText().toString(), deviceLocation,
                    radiusMeters);
        }
    }

    private void showNetworkWarningIfOffline() {
        // Warns at view creation when offline, using the same dialog text as an offline search.
        if (!AppUtils.isNetworkAvailable() && getActivity() != null) {
            AppUtils.showAlertDialog(getActivity(),
                    getActivity().getString(R.string.unable_label),
                    getContext().getString(R.string.netwok_label));
        }
    }


    /**
     * Missing extras make getExtras return null. The resulting exception is caught, stayWithinArea
     * goes back to true, and fields assigned before the failure keep their values.
     */
    private void readIntentExtras() {
        try {
            if (getActivity() != null) {
                stayWithinArea = getActivity().getIntent().getExtras().getBoolean("is_stay_within_area", true);
                geofencePosition = getActivity().getIntent().getExtras().getInt("position");

                if (getActivity().getIntent().getExtras().getString("entrytaggeofence") != null)
                    sendAction = getActivity().getIntent().getExtras().getString("entrytaggeofence");
                else
                    sendAction = "sendgeofencetovehicle";

                geofenceActive = getActivity().getIntent().getBooleanExtra("geofenceIsActive", true);
                phoneNumber = getActivity().getIntent().getStringExtra("phone_number");
                nickNameList = getActivity().getIntent().getStringArrayListExtra("nick_name_list");
            }
        } catch (Exception e) {
            stayWithinArea = true;
            AppUtils.logException(e);
        }

    }

    private void onInitialLocation(Location loc) {
        if (loc != null) {
            ((AddGeoFenceActivity)getActivity()).setLocationReady(true);
            deviceLocation = loc;
            selectedLocation = loc;
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            double mapViewWidthDP = mapView.getWidth() / dm.scaledDensity;
            AppLogger.getInstance().debug("GeoClient", "onViewCreated >> mapWidth = " + mapViewWidthDP);
            presenter.setMapWidth(mapViewWidthDP);
            setSaveMenuEnabled(true);
            // Either draws a new area around the fix or redraws the saved entry at
            // geofencePosition.
            if (geofencePosition == -1) {
                //no save or update geofence has happened yet
                drawGeofenceAt(loc, googleMap, false);
            } else {
                //geofence is saved or updated
                showExistingGeofence(googleMap);
            }
        }
    }

    private void onSheetStateChanged(int newState) {

        // The sheet is never left hidden: a hide is turned back into the collapsed peek height.
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            dragging = true;
        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            setSheetState(collapsedHeight);
        } else if ((newState == BottomSheetBehavior.STATE_EXPANDED
                || newState == BottomSheetBehavior.STATE_COLLAPSED)
                && searchFocused) {

            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                expanded = true;
            }

            if (getActivity() != null) {
                AppUtils.showKeyboard(getActivity(), searchEditText);
            }

            searchFocused = false;
        }
    }

    /**
     * Returning false lets the touch carry on to the sheet's own behaviour; this only marks that a
     * drag was released.
     */
    private boolean onSheetTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up event
            if (dragging) {
                settleRequested = true;
            }
        }
        return false;
    }

    /**
     * Treats the last known fix as the chosen centre. It clears the presenter's dragged flag and
     * redraws with the marker-moved flag set.
     */
    private void onMyLocationFound(Location loc) {
        if (loc != null) {
            AppLogger.getInstance().debug("GeoClient", "Add Geofence, My Location button clicked");
            useGpsLocation = true;           // user explicitly chose location
            selectedLocation = loc;
            setSaveMenuEnabled(true);
            googleResultsLayout.setVisibility(View.GONE);
            radiusDetailLayout.setVisibility(View.VISIBLE);
            updateAddress(loc.getLatitude(), loc.getLongitude());
            presenter.setMarkerDragged(false);
            drawGeofenceAt(loc, googleMap, true);
        }
    }

    private void onSheetSlide(View view, float slideOffset) {

        // Snapping happens on the first slide callback after the finger is lifted, using that
        // callback's offset.
        if (settleRequested) {
            AppLogger.getInstance().debug("onSlide", "slideOffset >>" + slideOffset);
            dragging = false;
            settleRequested = false;
            setSheetState(computeSheetTarget(slideOffset));
        }

        // The touch listener is installed on every slide callback, so drag releases are seen only
        // after the sheet has slid at least once.
        view.setOnTouchListener(this::onSheetTouch);
    }

    private int computeSheetTarget(float slideOffset) {

        // Expanded example: an offset of 0.5 returns half, -0.1 returns collapsed, and 0.8 or
        // exactly 0 returns expanded, since 0 fails both earlier tests.
        int target = halfHeight;

        if (expanded) {
            if (slideOffset < 0.70 && slideOffset > 0) {
                target = halfHeight;
            } else if (slideOffset < 0) {
                target = collapsedHeight;
            } else {
                target = expandedHeight;
            }
        } else {
            // When not expanded, a positive offset moves one step up: collapsed to half, or half
            // to expanded. Any other offset collapses. If getPeekHeight() equals neither height, the default
            // halfHeight stands.
            if (bottomSheetBehavior.getPeekHeight() == collapsedHeight) {
                target = (slideOffset > 0 ? halfHeight : collapsedHeight);
            } else if (bottomSheetBehavior.getPeekHeight() == halfHeight) {
                target = (slideOffset > 0 ? expandedHeight : collapsedHeight);
            }
        }

        return target;
    }


    private void showExistingGeofence(GoogleMap googleMap) {
        // With no saved entries nothing is drawn and selectedLocation keeps its previous value.
        // Otherwise geofencePosition must be a valid index into the list.
        if (AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList() == null || AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().isEmpty()) {
            return;
        }
        VmGeoFenceResponse vmGeoFenceResponse =
                AppSession
                        .getInstance()
                        .getGeofenceData()
                        .getVmGeoFenceResponseList()
                        .get(geofencePosition);
        // The centre is replaced before the circle check, so an entry without a circle leaves a
        // Location with default coordinates.
        selectedLocation = new Location("");
        if (vmGeoFenceResponse.getCircle() != null) {

            selectedLocation.setLatitude(vmGeoFenceResponse.getCircle().getCenter().getCoordinate().getLatitude());
            selectedLocation.setLongitude(vmGeoFenceResponse.getCircle().getCenter().getCoordinate().getLongitude());

            // The address text is refreshed only when the saved centre has an address and neither
            // coordinate is 0.0. It is read before the area is drawn, whose marker carries it.
            if (vmGeoFenceResponse.getCircle().getCenter() != null && vmGeoFenceResponse.getCircle().getCenter().getAddress() != null
                    && 0.0 != vmGeoFenceResponse.getCircle().getCenter().getCoordinate().getLatitude()
                    && 0.0 != vmGeoFenceResponse.getCircle().getCenter().getCoordinate().getLongitude()
                    && getActivity() != null) {
                currentAddress = ScheduleUtils.getAddress(vmGeoFenceResponse.getCircle().getCenter().getCoordinate().getLatitude(),
                        vmGeoFenceResponse.getCircle().getCenter().getCoordinate().getLongitude(), getActivity()).trim();
                addressText.setText(currentAddress);
            }

            drawExistingGeofence(googleMap, vmGeoFenceResponse);
        }
    }


    private void drawExistingGeofence(GoogleMap googleMap, VmGeoFenceResponse vmGeoFenceResponse) {
        // The local radius shadows the field and starts at 0. A saved entry without a radius is
        // drawn with 0 unless the user has already moved the seek bar.
        int radius = 0;
        if (radiusChanged)
            radius = this.radius;
        else {
            if (vmGeoFenceResponse.getCircle().getRadius() != null)
                radius = ScheduleUtils.convertRadius(vmGeoFenceResponse.getCircle().getRadius().getValue(), vmGeoFenceResponse.getCircle().getRadius().getUnit());
        }
        presenter.setMapPadding(halfHeight);
        if (getActivity() != null) {
            presenter.drawGeofence(selectedLocation.getLatitude(), selectedLocation.getLongitude(), radius, googleMap, stayWithinArea, getActivity(), false, false, currentAddress);
        }

        // The seek bar gets radius / 5, the inverse of the geofence step (20 gives progress 4),
        // and in alert mode, one unit per step, the radius itself.
        if (radius >= 0) {
            if(isAlertMode) {
                alertRadiusSeekBar.setProgress(radius);
            }else {
                radiusSeekBar.setProgress(radius / 5);
            }
            setSaveMenuEnabled(true);
        } else {
            if(isAlertMode) {
                alertRadiusSeekBar.setProgress(0);
            }else {
                radiusSeekBar.setProgress(0);
            }
            setSaveMenuEnabled(false);
        }
    }

    /**
     * Always returns false, so onEditorAction reports the action as not handled.
     */
    private boolean showEnableGpsPrompt() {
        if (getActivity() != null) {
            AppUtils.showMessageDialog(getActivity(),
                    getActivity().getString(R.string.kindly_enable_your_gps),
                    true);

        }
        return false;
    }

    private void requestCurrentLocation() {
        try {
            // The GPS check runs before the fused client is asked for its last fix.
            if (!isGpsEnabled()) {
                if (getActivity() != null) {
                    AppUtils.showMessageDialog(getActivity(),
                            getString(R.string.kindly_enable_your_gps),
                            true);
                }
            } else if (getActivity() != null) {
                // The last fix goes to onMyLocationFound, which ignores a null result.
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), location -> onMyLocationFound(location));
            }
        } catch (SecurityException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * The address is updated first so currentAddress, passed to the presenter, matches this centre
     * whenever a lookup succeeds.
     */
    private void drawGeofenceAt(Location loc, GoogleMap googleMap, boolean hasMarkerMovedFurther) {
        updateAddress(loc.getLatitude(), loc.getLongitude());
        presenter.setMapPadding(halfHeight);
        if (getActivity() != null) {
            presenter.drawGeofence(loc.getLatitude(), loc.getLongitude(), radius, googleMap, stayWithinArea, getActivity(), hasMarkerMovedFurther, false, currentAddress);
        }
    }

    private void checkAlertMode() {
        // Read once, at onCreateView, and fixed for the fragment's lifetime.
        isAlertMode = FeatureToggles.isBoundaryAlertEnabled();
    }

    // for an update, applies the saved radius after a short delay
    private void scheduleRadiusRefresh() {
        // All three conditions must hold: an existing entry, the update action, and the toggle for
        // the selected vehicle's VIN. The saved unit must be non-empty too. The Handler posts to
        // the looper of the thread that creates it.
        if (geofencePosition != -1 && "updategeofencetovehicle".equalsIgnoreCase(sendAction) && FeatureToggles.isBoundaryAlertSupported(AppUtils.getSelectedVehicle().getVIN())) {
            VmGeoFenceResponse response = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().get(geofencePosition);
            if (response.getCircle().getRadius() != null && !TextUtils.isEmpty(response.getCircle().getRadius().getUnit())) {
                new Handler().postDelayed(() -> applyRadiusFromResponse(response), 500);
            }
        }
    }

    private void applyRadiusFromResponse(VmGeoFenceResponse response) {
        // setProgress then fires onProgressChanged when the value changes. In alert mode that
        // recomputes the same radius from progress, redraws and refreshes the label.
        radius = ScheduleUtils.convertRadius(
                response.getCircle().getRadius().getValue(),
                response.getCircle().getRadius().getUnit());
        alertRadiusSeekBar.setProgress(radius);
    }

    private void updateRadiusLabel() {
        // Only alert mode writes the numeric label, for example radius 5 becomes "5 " followed by
        // the unit string.
        if (isAlertMode) {
            String unit;
            // km in Canada, miles elsewhere
            if (AppUtils.getCountryCode() != null && "CA".equalsIgnoreCase(AppUtils.getCountryCode())) {
                unit = getString(R.string.unit_km);
                radiusValueText.setText(String.valueOf(radius) + " " + unit);
            } else {
                unit = getString(R.string.unit_mi);
                radiusValueText.setText(String.valueOf(radius) + " " + unit);
            }
        }
    }
}
