/*
 * Presenter for the geofence map screen, relaying calls between a view and an interactor. The view
 * is given at construction and gets this presenter back at once; the interactor arrives later
 * through attachView or setInteractor. Map work such as drawing the radius, saving a fence,
 * searching and zooming goes to the interactor, while location updates, chosen places and search
 * lists go back to the view. Only start and stop check for a missing interactor, so every other
 * forwarding call needs attachView to have run first. Settings screens are opened through
 * SettingsNavigation using the view's activity.
 */
package app.geofence;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.ralvivia.common.model.gdo.GeoRadius;
import com.ralvivia.common.model.mappoi.mapsearch.Result;
import com.ralvivia.common.module.gdo.smartnotification.view.fragments.GDOGeoFenceMapsFragment;

import app.navigation2.SettingsNavigation;

import app.geofence.contract.GeoFenceInteractor;
import app.geofence.contract.GeoFenceMapsPresenter;
import app.geofence.contract.GeoFenceMapsView;

import java.util.List;

import app.maps.LocationCallback;

public class GeoFenceMapsPresenterImpl implements GeoFenceMapsPresenter {
	
	/**
	 * Set once at construction; some methods cast it to GDOGeoFenceMapsFragment, so the view must
	 * be that fragment for those calls to work.
	 */
	private final GeoFenceMapsView view;
	/**
	 * Null until attachView or setInteractor runs; most methods use it without a null check.
	 */
	private GeoFenceInteractor interactor;

	public GeoFenceMapsPresenterImpl(GeoFenceMapsView view) {
		this.view = view;
		// The view holds this presenter before any interactor exists, so the view must not call
		// interactor-backed methods during its own setup.
		view.setPresenter(this);
	}

	@Override
	public void start() {
		// Lets lifecycle calls arrive before an interactor is attached without failing.
		if (interactor != null) {
			interactor.start();
		}
	}

	@Override
	public void stop() {
		if (interactor != null) {
			interactor.stop();
		}
	}

	public void setInteractor(GeoFenceInteractor interactor) {
		this.interactor = interactor;		
	}

	@Override
	public void onPause() {
		view.showProgress();		
	}

	@Override
	public void onResume() {
		view.hideProgress();		
	}

	@Override
	public void drawRadius(Location location, GeoRadius radius, boolean load, boolean custom) {
		interactor.drawRadius(location, radius, load, custom);
	}

	@Override
	public void saveGeofence(String name, Location location, GeoRadius radius) {
		interactor.saveGeofence(name, location, radius);
	}

	@Override
	public void attachView(Object view) {
		// The argument is cast to GeoFenceInteractor and stored as the interactor, not as the
		// view; anything else throws ClassCastException.
		setInteractor((GeoFenceInteractor) view);
	}

	@Override
	public void setMapData(Object fragment) {
		interactor.setMapData(fragment);
	}

	@Override
	public void showLocationPermissionRationale() {
		// A fragment that is not attached returns a null activity, and in that case the method
		// returns without navigating.
		if (((GDOGeoFenceMapsFragment) view).getActivity() == null) {
			return;
		}
		SettingsNavigation.openMyQGarage(((GDOGeoFenceMapsFragment ) view).getActivity());		
	}

	@Override
	public void showLocationSettings() {
		if (((GDOGeoFenceMapsFragment) view).getActivity() == null) {
			return;
		}
		SettingsNavigation.openSmartNotificationComplete(((GDOGeoFenceMapsFragment) view).getActivity());		
	}

	@Override
	public void moveCamera(Location location) {
		// Does not move the map here; the view's onLocationUpdated handles the new location.
		view.onLocationUpdated(location);
	}

	@Override
	public void addCallback(LocationCallback callback) {
		interactor.addCallback(callback);		
	}

	@Override
	public void searchLocation(double latitude, double longitude, GeoRadius radius, LocationCallback callback, Activity activity) {
		interactor.searchLocation(latitude, longitude, radius, callback, activity);
	}

	@Override
	public Marker getMarker() {
		return interactor.getMarker();
	}

	@Override
	public void showFences(List fences) {
		interactor.showFences(fences);		
	}

	@Override
	public void refreshMap() {
		// Only the view is called, not the interactor.
		view.resetRadiusFromGeofence();
		
	}

	/**
	 * The activity is handed on as it is; this presenter adds no behaviour of its own.
	 */
	@Override
	public void showDialog(FragmentActivity activity) {
		SettingsNavigation.openAppSettings(activity);		
	}

	@Override
	public void setRadius(double radius) {
		interactor.setRadius(radius);
	}

	@Override
	public void setZoom(int zoom) {
		interactor.setZoom(zoom);
	}

	@Override
	public void clearMap() {
		interactor.clearMap();
	}

	@Override
	public void showSearchResult(Result item) {
		view.onPlaceSelected(item);
	}

	@Override
	public void startMapsLocation(Context context) {
		interactor.startMapsLocation(context);
	}

	@Override
	public void showList(List viewList) {
		view.showSearchResults(viewList);
	}
	
	
}
