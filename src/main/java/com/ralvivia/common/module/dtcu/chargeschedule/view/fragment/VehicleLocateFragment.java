/*
 * Shows the vehicle's last reported position on a map and lets the user set it as the home charge
 * location. When the view is built, the fragment wires the toolbar and button and starts
 * high-accuracy device location updates. Once the map is ready, it fetches the device's last
 * location, sets an initial camera position and then draws the vehicle marker from the session's
 * find-my-car data. A presenter supplied through setPresenter gates the presenter and map
 * start/stop calls and the last-location handling. The navigator taken from the host activity in
 * onAttach closes the screen and goes home after the button is pressed. Methods that touch the map
 * assume onMapReady has already stored it.
 */
package com.ralvivia.common.module.dtcu.chargeschedule.view.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmFindMyCar;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.VehicleLocateActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.MapUtils;
import com.ralvivia.hondalink.connect.R;

import analytics.AnalyticsTracker;
import config.AppConfig;
import interpolation.LatLngInterpolator;
import logging.AppLogger;
import network.NetworkReceiverHelper;
import vehicle.StateNameResolver;
import session.AppSession;
import vehiclelocate.VehicleLocateNavigator;
import vehiclelocate.VehicleLocateView;
import vehiclelocate.VehiclePresenter;

/**
 * Acts as the click listener for the set-home button, as the view driven by the presenter, and as
 * the callback that receives the map once it is ready.
 */
public class VehicleLocateFragment extends Fragment implements View.OnClickListener, VehicleLocateView, OnMapReadyCallback {

    private static final String TAG = "VehicleLocateFragment";
    /**
     * The vehicle pair is parsed from session data in loadVehicleData; the saved pair is written
     * by drawVehicleMarker and read by setupMap to choose the camera target. All four are null
     * until those methods assign them.
     */
    private Double vehicleLatitude, vehicleLongitude, savedLatitude, savedLongitude;
    private MapView mapView;
    /**
     * Device coordinates start at 0.0 and are overwritten by the periodic location callback and by
     * the last-location listener.
     */
    private Double currentLatitude = 0.0;
    private Double currentLongitude = 0.0;
    private VehiclePresenter presenter;
    private VehicleLocateNavigator navigator;
    /**
     * Both endpoints must be non-null for updateMarkerAnimation to move the marker.
     */
    private LatLng fromLatLng = null;
    private LatLng toLatLng = null;
    private Marker vehicleMarker = null;
    private VmFindMyCar vmFindMyCar;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;


    /**
     * Stored by onMapReady and setupMap; drawing and camera methods dereference it directly, so
     * they must run only after the map is ready.
     */
    private GoogleMap map;
    /**
     * Forwards each animation frame to updateMarkerAnimation.
     */
    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> {
        updateMarkerAnimation(animation);
    };

    /**
     * Returns early when there is no toolbar or no host activity; otherwise it installs the
     * toolbar as the support action bar, which is why the following getSupportActionBar calls are
     * not null-checked. Navigation presses go to onNavigateUp.
     */
    private void setupToolbar(final Toolbar toolbar) {
        if (toolbar == null || getActivity()==null) {
            return;
        }
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
        toolbar.setNavigationOnClickListener(view -> onNavigateUp(view));
        appCompatActivity.setTitle(getString(R.string.txt_home_charge_location));
    }

    /**
     * The location client is built from the application context before any request is made,
     * because requestLocationUpdates uses it. Any exception while building the request or callback
     * is only printed, so the view is still returned without location updates.
     */
    private void setupViews(View view) {
        setupToolbar(view.findViewById(R.id.toolbar_summary));
        mapView = view.findViewById(R.id.map_view);
        Button btnSetHomeLocation = view.findViewById(R.id.btn_set_home_location);

        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity().getApplicationContext());

        btnSetHomeLocation.setOnClickListener(this);

        try {
            LocationRequest locationRequest = new LocationRequest();
            // Updates arrive about every 10 seconds, but never more often than every 5 seconds.
            locationRequest.setFastestInterval(5 * 1000);
            locationRequest.setInterval(10 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    // A batch can be empty, so coordinates are read only when at least one
                    // location is present; the newest one in the batch wins.
                    if (result != null && !result.getLocations().isEmpty()) {
                        currentLatitude = result.getLastLocation().getLatitude();
                        currentLongitude = result.getLastLocation().getLongitude();
                        AppLogger.getInstance().log("HondaApp", "AndroidLatLongCallBack:" + currentLatitude + ", " + currentLongitude);
                    }
                }
            };
            requestLocationUpdates(locationRequest, locationCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last-location task can deliver null when the device has no cached fix, and nothing is
     * stored unless a presenter is attached. The platform spec is looked up by the current
     * vehicle's VIN and is only logged.
     */
    private void onLocationReceived(Location location) {
        if (presenter == null || location == null) {
            return;
        }
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        String platformSpec = AppConfig.getInstance().getPlatformSpec(AppUtils.getCurrentVehicle().getVIN());
        AppLogger.getInstance().log("HondaApp", TAG + ":PlatForm Specification From FeatureMatrix :" + platformSpec);
    }

    /**
     * Used as the map-loaded callback in moveCameraToPosition.
     */
    private void animateCamera(CameraUpdate cameraUpdate) {
        map.animateCamera(cameraUpdate);
    }

    /**
     * The animated fraction runs from 0 to 1 and is passed to the interpolator with both
     * endpoints. Rotation and a centred anchor are applied only when the computed heading is a
     * number, so the marker keeps its last rotation otherwise. The camera then follows the new
     * position.
     */
    private void updateMarkerAnimation(ValueAnimator animation) {
        if (toLatLng != null && fromLatLng != null) {
            float fraction = animation.getAnimatedFraction();
            LatLng newPosition = new LatLngInterpolator.Linear().interpolate(fraction, fromLatLng, toLatLng);
            vehicleMarker.setPosition(newPosition);
            Float bearing = MapUtils.computeHeading(fromLatLng, newPosition);
            if (!bearing.isNaN()) {
                vehicleMarker.setRotation(bearing);
                vehicleMarker.setAnchor(0.5f, 0.5f);
            }
            moveCameraToPosition(newPosition);
        }
    }

    /**
     * Assumes the fragment is still attached, since getActivity() is not checked here.
     */
    private void onNavigateUp(View view) {
        getActivity().onBackPressed();
    }


    /**
     * The jump happens at once; the animated update to the same target runs only after the map
     * reports it has loaded.
     */
    private void moveCameraToPosition(LatLng position) {
        // Zoom level 14 around the given position: move first, then animate to the same update
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 14f);
        map.moveCamera(update);
        map.setOnMapLoadedCallback(() -> animateCamera(update));
    }


    public VehicleLocateFragment() {
    }

    public static VehicleLocateFragment newInstance() {
        return new VehicleLocateFragment();
    }


    /**
     * A SecurityException, thrown when location permission is missing, is printed and no updates
     * are delivered. With a null looper, the callback runs on the looper of the calling thread.
     */
    private void requestLocationUpdates(LocationRequest request,
                                        LocationCallback callback) {
        try {
            locationClient.requestLocationUpdates(request, callback, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    /**
     * Recording the drawn position as saved lets a later setupMap centre on the vehicle instead of
     * a country default.
     */
    private void drawVehicleMarker(double lat, double lng) {
        this.savedLatitude = lat;
        this.savedLongitude = lng;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        MarkerOptions kia = new MarkerOptions();
        MarkerOptions kia_stationary = new MarkerOptions();
        kia.position(new LatLng(lat, lng)).anchor(0.5f, 0.5f);
        // The anchor is centred, so the pin sits on the coordinate instead of hanging below it.
        kia.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_find_my_car_pin));
        // Clear the map and add the vehicle pin
        map.clear();
        map.addMarker(kia);
        kia_stationary.position(new LatLng(savedLatitude, savedLongitude));
        builder.include(kia.getPosition());
        builder.include(kia_stationary.getPosition());
        AppLogger.getInstance().log("HondaApp", "AndroidSetOldMapDataAnimateCamera");
        // Animates to the vehicle position at zoom 14.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14f));
    }


    private void showErrorAlert(String errorMessage) {
        AppUtils.showAlertDialog(getActivity(), getString(R.string.something_went_wrong), errorMessage);
    }

    /**
     * Shows the alert and also records an analytics error event with the same title and message,
     * keyed by the current vehicle's VIN.
     */
    private void showLocationError() {
        AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.find_my_car_loading_error_title), getActivity().getString(R.string.location_not_retrieved_try_label));
        AnalyticsTracker.getInstance().trackEvent("error", "Dashboard", getActivity().getString(R.string.find_my_car_loading_error_title), getActivity().getString(R.string.location_not_retrieved_try_label), AppUtils.getCurrentVehicle().getVIN());
    }

    @Override
    public void showDealerNetworkError() {
        // The alert is skipped when the fragment is detached.
        if (getActivity() != null) {
            AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.my23_dealer_network_error_alert_title), AppUtils.getDefaultErrorMessage(getActivity()));
        }
    }


    @Override
    public void registerNetworkReceiver() {
        NetworkReceiverHelper.register(HondaApplication.getInstance());
    }


    @Override
    public void unregisterNetworkReceiver() {
        NetworkReceiverHelper.unregister(HondaApplication.getInstance());
    }

    /**
     * The success listener is scoped to the activity, so it is dropped when the activity stops. A
     * missing location permission surfaces as a logged SecurityException.
     */
    public void fetchLastLocation() {
        if (getActivity() == null) {
            return;
        }
        try {
            locationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> onLocationReceived(location));
        } catch (SecurityException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Data comes from the session, not from a network call here. Both coordinate strings must be
     * non-empty for either to be parsed, and they must be numeric because parseDouble is called
     * directly. For example, latitude "35.1" with an empty longitude leaves the stored pair
     * unchanged, and showVehicleLocation then judges whatever values were already there.
     */
    public void loadVehicleData() {
        vmFindMyCar = AppSession.getInstance().getVehicleData().getVmFindMyCar();
        if (vmFindMyCar != null) {
            AppLogger.getInstance().log("vehicleSpeed:", String.valueOf(vmFindMyCar.getVehicleSpeed()));
        }
        if (getActivity() != null && vmFindMyCar != null) {
            AppLogger.getInstance().log("HondaApp", TAG + ":response Data" + vmFindMyCar);
            if (!TextUtils.isEmpty(vmFindMyCar.getLatitude()) && (!TextUtils.isEmpty(vmFindMyCar.getLongitude()))) {
                vehicleLatitude = Double.parseDouble(vmFindMyCar.getLatitude());
                vehicleLongitude = Double.parseDouble(vmFindMyCar.getLongitude());
            }
            showVehicleLocation();
        }
    }

    /**
     * A null or exactly 0.0 value on either axis counts as no location and shows the error.
     * Otherwise the marker is drawn and the position is stored in the session. An ignition state
     * of ignitionOn, in any letter case, also raises the location error for a speed above zero and
     * for a speed of zero; a negative speed raises none.
     */
    private void showVehicleLocation() {
        if (vehicleLatitude == null || vehicleLongitude == null
                || vehicleLatitude == 0.0 || vehicleLongitude == 0.0) {
            showLocationError();
        } else {
            setVehiclePosition(vehicleLatitude, vehicleLongitude);

            Location currentLocation = new Location("");
            currentLocation.setLatitude(vehicleLatitude);
            currentLocation.setLongitude(vehicleLongitude);

            AppSession.getInstance().getVehicleData().setVehicleLocation(currentLocation);
            if ("ignitionOn".equalsIgnoreCase(vmFindMyCar.getIgnition())) {
                if (vmFindMyCar.getVehicleSpeed() > 0) {
                    AppLogger.getInstance().log("HondaApp", "engineOn_with_speed");
                    showLocationError();
                } else if (vmFindMyCar.getVehicleSpeed() == 0) {
                    showLocationError();
                    AppLogger.getInstance().log("HondaApp", "engineOn_with_0_speed");
                }
            }
        }
    }


    /**
     * Requires the map, because it goes straight to drawVehicleMarker.
     */
    public void setVehiclePosition(double latitude, double longitude) {
        drawVehicleMarker(latitude, longitude);
    }

    /**
     * navigator is set only when the host is VehicleLocateActivity.
     */
    public void dismiss() {
        navigator.closeLocationScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host context leaves navigator null.
        if (context instanceof VehicleLocateActivity) {
            try {
                navigator = (VehicleLocateNavigator) context;
            } catch (ClassCastException e) {
                AppUtils.logException(e);
                return;
            }
        }
    }

    /**
     * The steps run in order: the presenter records the home location, the screen closes, and then
     * the home screen opens. A presenter and navigator must already be set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_set_home_location) {
            presenter.onSetHomeLocation();
            dismiss();
            navigator.navigateHome();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_vehicle_location, container, false);
        setupViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The default message is shown only for an SSL handshake failure while the fragment is
     * attached. Every other case, including an SSL failure while detached, shows the supplied
     * message through showErrorAlert.
     */
    public void onError(String errorMessage, AppConstants.ErrorCode errorCode) {
        if ((getActivity() != null) && (errorCode == AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.something_went_wrong),
                    AppUtils.getDefaultErrorMessage(getActivity()));
        } else {
            showErrorAlert(errorMessage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the options menu and forwards resume to the map view.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The device's location updates and the map view end with the view that started them.
        locationClient.removeLocationUpdates(locationCallback);
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no presenter, neither the presenter nor the map view is started.
        if (presenter != null) {
            // mapView.onStart() runs only once a presenter is attached, as does its onStop().
            presenter.start();
            if (mapView != null) {
                mapView.onStart();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        if (presenter == null) {
            return;
        }

        presenter.stop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Passing null to onCreate discards saved map state, and the map view is resumed at once. The
     * async request ends in onMapReady, which drives the rest of the setup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mapView != null) {
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    /**
     * onMapReady calls this before loadVehicleData, so on the first ready callback the saved pair
     * is still null and a default camera is chosen. The saved-position branch applies only after a
     * marker has been drawn. In the default branches, the zoom animation runs after the jump to
     * the fixed point.
     */
    public void setupMap(GoogleMap googleMap) {
        this.map = googleMap;
        googleMap.setMapType(1);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(14f);
        if (savedLatitude != null && savedLongitude != null) {
            AppLogger.getInstance().log("HondaApp", "AndroidSetGoogleMapAnimate");
            AppLogger.getInstance().log("HondaApp", "minimumZoomLevel: " + googleMap.getMinZoomLevel());
            AppLogger.getInstance().log("HondaApp", "maximumZoomLevel: " + googleMap.getMaxZoomLevel());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(savedLatitude, savedLongitude), 14f);
            googleMap.moveCamera(cameraUpdate);
            // The same update is applied with moveCamera and then animateCamera.
            googleMap.animateCamera(cameraUpdate);
        } else if (savedLongitude == null && savedLatitude == null
                && !TextUtils.isEmpty(StateNameResolver.getVehicleByVin
                (AppUtils.getCurrentVehicle().getVIN()).getCountryCoded()) &&
                "US".equals(StateNameResolver.getVehicleByVin(AppUtils.getCurrentVehicle().
                        getVIN()).getCountryCoded())) {
            // Reached only when both saved coordinates are null and the current vehicle's country
            // code is "US"; any other case uses the point below.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng((new LatLng(37.495784, -88.682607))));
            googleMap.animateCamera(zoom);
        } else {
            // Use Canada coordinates itself for default location
            // center of Canada ( 58.557939, -99.677945 )
            googleMap.moveCamera(CameraUpdateFactory.newLatLng((new LatLng(58.557939, -99.677945))));
            googleMap.animateCamera(zoom);
        }
        // Showing the device's location layer needs location permission; without it the exception
        // is logged and the map works without it.
        try {
            this.map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((VehiclePresenter) presenter);

    }

    /**
     * The map is stored before the null check. The order matters: the last-location request, then
     * the default camera, then the vehicle marker, whose camera animation replaces the default
     * view when coordinates are valid.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        if (map == null) {
            return;
        }
        if (getActivity() != null) {
            MapsInitializer.initialize(getActivity());
        }
        map.setIndoorEnabled(false);
        fetchLastLocation();
        setupMap(map);
        loadVehicleData();
    }

    /**
     * While this is null, onStart, onStop and onLocationReceived skip their presenter-dependent
     * work.
     */
    public void attachPresenter(VehiclePresenter presenter) {
        this.presenter = presenter;
    }
}
