/*
 * Drives the map search through an interactor, which must be set with setInteractor before start,
 * stop or search. Results become markers. Choosing one records it as the selected item and opens
 * its details, and searchLevel and detailsOpen track where the owner is. stop cancels any search
 * in flight, and the navigation methods finish the activity after leaving.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.map.view.fragment.MapSearchFragment;
import com.ralvivia.common.network.ApiError;

import java.util.ArrayList;

import app.navigation.AppNavigator;
import base.LifecyclePresenter;
import interactor.MapSearchInteractor;

/**
 * The map search: places around the map's centre as markers, the chosen one's details, and the
 * ways out of the map.
 */
public class MapSearchPresenter implements LifecyclePresenter {
    /**
     * Place type searched when the caller passes none.
     */
    private static final String DEALERS = "DEALER";

    private final MapSearchFragment view;
    /**
     * Not set by the constructor; search and stop use it without a null check.
     */
    private MapSearchInteractor interactor;
    private int searchLevel;
    private boolean detailsOpen;
    private VmPOusModel selectedItem;

    public MapSearchPresenter(MapSearchFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    public void setInteractor(MapSearchInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        interactor.cancel();
    }

    /** Places of the type (dealers when null) nearest the centre, filtered by the keyword. */
    public void search(String type, Location centre, String keyword) {
        view.showSearching(true);
        interactor.searchPlaces(type == null ? DEALERS : type, centre, keyword, places -> {
            view.showSearching(false);
            // Level 1 marks that results are showing; resetSearch sets it back to 0.
            searchLevel = 1;
            view.showMarkers(places);
        }, error -> {
            view.showSearching(false);
            view.showSearchError(ApiError.messageOf(error, view.requireContext()));
        });
    }

    public void onMarkerSelected(VmPOusModel place) {
        // Kept so the chosen place and its open details survive while the map stays.
        selectedItem = place;
        detailsOpen = true;
        view.openDetails(place);
    }

    public int getSearchLevel() {
        return searchLevel;
    }

    public void setSearchLevel(int searchLevel) {
        this.searchLevel = searchLevel;
    }

    public void setDetailsOpen(boolean detailsOpen) {
        this.detailsOpen = detailsOpen;
    }

    public void setSelectedItem(VmPOusModel selectedItem) {
        this.selectedItem = selectedItem;
    }

    /** No results: the markers go. */
    public void resetSearch() {
        searchLevel = 0;
        selectedItem = null;
        // An empty list clears every marker from the map.
        view.showMarkers(new ArrayList<>());
    }

    public void navigateToDashboard(Activity activity) {
        AppNavigator.openDashboard(activity);
        // Finishing after the dashboard starts keeps Back from returning to the map.
        activity.finish();
    }

    /** The vehicle's screen: the dashboard, for the vehicle. */
    public void navigateToVehicle(Activity activity, String vin) {
        // The VIN travels as the "VIN" extra, so the dashboard opens for that vehicle.
        activity.startActivity(new Intent(activity, DashBoardActivity.class).putExtra("VIN", vin));
        activity.finish();
    }

    public void navigateBack() {
        view.requireActivity().finish();
    }
}
