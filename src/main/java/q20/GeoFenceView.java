/*
 * The contract that both geofence steps share. setPresenter is the only abstract method, and every
 * other callback has an empty default body, so each fragment overrides just the callbacks of its
 * own step. A presenter can call any of them on either step, and a call to a callback that the
 * step does not override does nothing.
 */
package q20;

import android.location.Location;

import com.ralvivia.common.model.mappoi.mapsearch.Result;

import java.util.List;

/**
 * The geofence screens as their presenters see them: the map step (AddGeoFenceFragment) and the
 * details step (EditGeoFenceFragment) each implement the part that is theirs.
 */
public interface GeoFenceView {
    void setPresenter(Object presenter);

    // ---- the map step

    default void showProgress() {
    }

    default void hideProgress() {
    }

    default void showSearchedLocation(double latitude, double longitude) {
    }

    default void updateAddress(double latitude, double longitude) {
    }

    default void updateRadiusText() {
    }

    default void showSearchResults(List searchResult) {
    }

    default void showSelectedResult(Result result) {
    }

    default void setMarkerMoved(boolean moved) {
    }

    default void setMarkerDragged(boolean dragged) {
    }

    default void setSearchLocation(Location location) {
    }

    // ---- the details step

    default void showErrorForCode(String errorCode, String message) {
    }

    default void onSaveRequested() {
    }

    default void setDoneEnabled(boolean enabled) {
    }

    default void showProgressDialog() {
    }

    default void dismissLoader() {
    }

    default void onSendFailed(String errorCode, String message) {
    }

    default void onRequestSucceeded(String vehicleServiceUrl, String request) {
    }

    default void navigateBackWithError() {
    }

    default void showErrorDialog() {
    }

    /**
     * Unless it is overridden, this returns an empty string rather than the resource's text, so a
     * step that does not override it gives its presenter "" for every resource id.
     */
    default String getStringRes(int resourceId) {
        return "";
    }

    default void showNicknameError() {
    }

    default void showGeoFenceAlert() {
    }
}
