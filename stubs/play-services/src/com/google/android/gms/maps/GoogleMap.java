/*
 * Stand-in for the Play services maps API, which has no Play services or map renderer to run on
 * under Robolectric: the members that the app calls. The map is drawn as text: its centre and its
 * markers.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The map's state: camera, markers and settings; each change redraws its view's text. */
public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** The views of a marker's info window; the text map shows none of them. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::changed);
        markers.add(marker);
        changed();
        return marker;
    }

    /** Called by a marker that moved or was removed. */
    void changed() {
        markers.removeIf(Marker::isRemoved);
        circles.removeIf(Circle::isRemoved);
        view.render();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), update.zoom));
        }
        changed();
    }

    /** The text map has no animation: the camera lands at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The text map is loaded as soon as it is laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            view.post(callback::onMapLoaded);
        }
    }

    public float getMinZoomLevel() {
        return 2f;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }

    /** The text map has one look: map types and indoor plans change nothing. */
    public void setMapType(int type) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, this::changed);
        circles.add(circle);
        changed();
        return circle;
    }

    /** Kept for the markers' info windows, which the text map does not open. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    String describe() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "map centre %.6f,%.6f zoom %.0f%s",
                target.latitude, target.longitude, zoom, myLocationEnabled ? " (my location on)" : ""));
        for (Marker marker : markers) {
            text.append('\n').append(marker);
        }
        for (Circle circle : circles) {
            text.append('\n').append(circle);
        }
        return text.toString();
    }
}
