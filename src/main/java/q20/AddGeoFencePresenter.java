/*
 * Holds the map between calls: setMap or drawGeofence supply it, and drawGeofence records the
 * area's centre. onNextClicked later hands that centre on with the radius and details the caller
 * passes. Address searches fill searchResults, whose markers are added on top of what is drawn and
 * can be redrawn by restoreSearch after the map is cleared. Radii are whole kilometres when the
 * country code is CA and miles otherwise, turned into metres for the circle and the zoom.
 */
package q20;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvivia.common.model.mappoi.mapsearch.Result;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.GeoFenceSettingsActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.List;

import base.BackendPresenter;
import session.AppSession;

/**
 * The map step of a geofence: draws its area, searches addresses at the backend, and hands the
 * area on to the details step.
 */
public class AddGeoFencePresenter extends BackendPresenter {
    /**
     * Metres in one statute mile.
     */
    private static final double METRES_PER_MILE = 1609.34;
    private final GeoFenceView view;
    private GoogleMap map;
    private int mapPadding;
    private double mapWidthDp;
    private Marker searchMarker;
    /**
     * Kept so restoreSearch can put the markers back after the map is cleared.
     */
    private List<Result> searchResults = new ArrayList<>();
    /**
     * Set only by drawGeofence; onNextClicked does nothing while it is null.
     */
    private LatLng centre;
    private boolean markerDragged;

    public AddGeoFencePresenter(GeoFenceView view) {
        this.view = view;
        view.setPresenter(this);
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public void setMapPadding(int padding) {
        this.mapPadding = padding;
    }

    public void setMapWidth(double widthDp) {
        this.mapWidthDp = widthDp;
    }

    private static double metres(int radius) {
        // E.g. radius 5 gives 5000 m when the country code is CA in any case, and 8046.7 m
        // otherwise.
        return "CA".equalsIgnoreCase(AppUtils.getCountryCode()) ? radius * 1000.0 : radius * METRES_PER_MILE;
    }

    /** The zoom at which the circle fits the map's width (256 dp of world at zoom 0). */
    private float zoomFor(double radiusMetres, double latitude) {
        // Falls back to 360 dp while setMapWidth has not given a positive width.
        double width = mapWidthDp > 0 ? mapWidthDp : 360;
        // The diameter with a 20% margin, spread over the width.
        double metresPerDp = 2 * radiusMetres * 1.2 / width;
        // 156543.03392 m per dp at zoom 0 on the equator, shrinking with the cosine of latitude;
        // each zoom step halves it. E.g. 8046.7 m, 360 dp and the equator give 53.64 m/dp and
        // log2(2918.4) ≈ 11.51, which is then clamped to 2–21.
        double zoom = Math.log(156543.03392 * Math.cos(Math.toRadians(latitude)) / metresPerDp) / Math.log(2);
        return (float) Math.max(2, Math.min(21, zoom));
    }

    /** Draws the area: its centre marker (the address) and its circle, with the camera on it. */
    public void drawGeofence(double latitude, double longitude, int radius, GoogleMap map, boolean stayWithinArea,
                             Activity activity, boolean hasMarkerMoved, boolean fromSearch, String address) {
        if (map == null) {
            return;
        }
        this.map = map;
        centre = new LatLng(latitude, longitude);
        // Clearing removes every marker, search ones included, so the held search marker is
        // dropped too.
        map.clear();
        searchMarker = null;
        map.addMarker(new MarkerOptions().position(centre).title(address));
        map.addCircle(new CircleOptions().center(centre).radius(metres(radius))
                .strokeColor(activity.getResources().getColor(R.color.colorPrimary)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, zoomFor(metres(radius), latitude)));
        view.setMarkerMoved(hasMarkerMoved);
    }

    /** Moves the camera to a found address and marks it. */
    public void zoomToLocation(double latitude, double longitude, GoogleMap map, Activity activity, String address) {
        LatLng point = new LatLng(latitude, longitude);
        // Added without clearing, at a fixed zoom of 15; only the held reference to the last
        // search marker is replaced.
        searchMarker = map.addMarker(new MarkerOptions().position(point).title(address));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }

    /** Asks the backend for the addresses matching the text around the point (when there is one). */
    public void searchAddress(String text, Location around, double radiusMetres) {
        view.showProgress();
        // With no point, both coordinates are sent as null.
        send(api().searchAddress(text, around == null ? null : around.getLatitude(),
                        around == null ? null : around.getLongitude(), radiusMetres),
                results -> {
                    view.hideProgress();
                    view.showSearchResults(results);
                },
                error -> {
                    view.hideProgress();
                    AppUtils.logException(new Exception(error));
                    // A failure shows as a null result list.
                    view.showSearchResults(null);
                });
    }

    public void setSearchResults(List results) {
        // Copied and kept even without a map, so restoreSearch can draw them later. The markers
        // are added over what is already there.
        this.searchResults = new ArrayList<>(results);
        if (map == null) {
            return;
        }
        for (Result result : searchResults) {
            map.addMarker(new MarkerOptions().title(result.getFormattedAddress()).position(
                    new LatLng(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng())));
        }
    }

    /** The picked address becomes the point that later searches look around. */
    public void onResultSelected(Result result) {
        Location location = new Location("");
        location.setLatitude(result.getGeometry().getLocation().getLat());
        location.setLongitude(result.getGeometry().getLocation().getLng());
        view.setSearchLocation(location);
    }

    public Marker getSearchMarker() {
        return searchMarker;
    }

    public void clearMap() {
        if (map != null) {
            map.clear();
        }
        searchMarker = null;
    }

    /** Back from a picked address: the search's results are on the map again. */
    public void restoreSearch() {
        // Passes its own list back, which setSearchResults copies before drawing.
        setSearchResults(searchResults);
    }

    public void setMarkerDragged(boolean dragged) {
        markerDragged = dragged;
        view.setMarkerDragged(dragged);
    }

    /** Opens the details step with the area drawn last. */
    public void onNextClicked(Activity activity, int radius, String address, int position, String entryTag,
                              boolean stayWithinArea, String title, String phoneNumber, ArrayList nickNameList,
                              boolean active) {
        if (centre == null) {
            return;
        }
        // The session's selected days are cleared before the details step opens.
        AppSession.getInstance().getGeofenceData().clearSelectedDays();
        // Latitude and longitude come from the last drawn centre, not from the last search. The
        // radius is passed in its own unit, not in metres.
        activity.startActivity(new Intent(activity, GeoFenceSettingsActivity.class)
                .putExtra(GeoFenceSettingsActivity.EXTRA_SCREEN, GeoFenceSettingsActivity.SCREEN_EDIT)
                .putExtra("title", title)
                .putExtra("GeoFenceRadius", radius)
                .putExtra("GeoFenceLatitude", centre.latitude)
                .putExtra("GeoFenceLongitude", centre.longitude)
                .putExtra("GeoFenceAddress", address)
                .putExtra("position", position)
                .putExtra("entrytaggeofence", entryTag)
                .putExtra("GeoFenceAlertType", stayWithinArea)
                .putExtra("geofenceIsActive", active)
                .putExtra("phone_number", phoneNumber)
                .putStringArrayListExtra("nick_name_list", nickNameList));
    }
}
