/*
 * Drives a search around a map centre: the presenter runs the searches and calls back into
 * showSearching, showMarkers, showSearchError and openDetails. The fragment keeps the centre and
 * the last places shown. Places appear as text rows with the name and the distance from the
 * centre, and a tapped row goes back to the presenter. updateLocation sets the centre and starts a
 * search. Opening a place pushes a details fragment, with its own presenter, on top of this one.
 */
package com.ralvivia.common.module.map.view.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;
import com.ralvivia.common.model.map.SelectedMarker;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.List;

import base.PresenterFragment;
import contract.MapActionsHandler;
import maps.MapUtils;
import presenter.DealerDetailsPresenterImpl;
import presenter.MapSearchPresenter;
import session.AppSession;

/**
 * The map of the search: its centre and the places found as markers (a plain list stands in for
 * the map renderer, which Robolectric can't run), a search box, and the chosen place's details.
 * The host's extras ("entryFlag", "vin") are its arguments.
 */
public class MapSearchFragment extends PresenterFragment<MapSearchPresenter> implements MapActionsHandler {
    /**
     * Until updateLocation runs, the centre is a Location with an empty provider name and a
     * latitude and longitude of 0.
     */
    private Location mapCenter = new Location("");
    private TextView centerText;
    private TextView selectedText;
    private ListView markerList;
    private EditText searchText;
    /**
     * Holds the places in the same order as the list rows, so a row position indexes straight into
     * it. showMarkers sets both together.
     */
    private List<VmPOusModel> markers = new ArrayList<>();

    public static MapSearchFragment newInstance() {
        return new MapSearchFragment();
    }

    public MapSearchPresenter getPresenter() {
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_search, container, false);
        centerText = view.findViewById(R.id.tv_map_center);
        selectedText = view.findViewById(R.id.tv_map_selected);
        markerList = view.findViewById(R.id.lv_map_markers);
        searchText = view.findViewById(R.id.et_map_search);
        markerList.setOnItemClickListener((list, row, position, id) -> presenter.onMarkerSelected(markers.get(position)));
        view.findViewById(R.id.btn_map_search).setOnClickListener(v -> {
            AppUtils.hideKeyboard(requireActivity());
            // Passes null where loadHydrogenStations passes "HYDROGEN", together with the current
            // centre and the trimmed text of the search box.
            presenter.search(null, mapCenter, searchText.getText().toString().trim());
        });
        // The vehicle for the map comes from the "vin" argument, else from the selected vehicle,
        // else it is null. It is written to the shared map state each time the view is created.
        String vin = getArguments() == null ? null : getArguments().getString("vin");
        AppSession.getInstance().getMapState().setSelectedVinForMap(vin != null ? vin
                : AppUtils.getSelectedVehicle() == null ? null : AppUtils.getSelectedVehicle().getVIN());
        return view;
    }

    /** Centres the map on the location and shows the dealers around it. */
    public void updateLocation(Location location, boolean fromDevice) {
        // The centre is stored before the search, so the distances in the results are measured
        // from the new location.
        mapCenter = location;
        centerText.setText(getString(R.string.map_center_format, location.getLatitude(), location.getLongitude()));
        presenter.search(null, mapCenter, "");
    }

    public Location getMapCenter() {
        return mapCenter;
    }

    public void showSearching(boolean searching) {
        requireView().findViewById(R.id.btn_map_search).setEnabled(!searching);
    }

    public void showMarkers(List<VmPOusModel> places) {
        markers = places;
        List<String> rows = new ArrayList<>();
        for (VmPOusModel place : places) {
            // Each row is the place name, a bullet, and the distance text worked out from the
            // current centre.
            rows.add(place.getPOIName() + " \u2022 " + DealerDetailsPresenterImpl.distanceText(place, mapCenter));
        }
        markerList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    public void showSearchError(String message) {
        AppUtils.showAlertDialog(requireActivity(), getString(R.string.unable_label), message);
    }

    /** The place's details over the map, with the host's entry flag and vehicle. */
    public void openDetails(VmPOusModel place) {
        DealerDetailsFragment details = DealerDetailsFragment.newInstance(place, this);
        Bundle args = new Bundle();
        // With no arguments, the entry flag is passed as 0. The vin is copied only when it is
        // present.
        args.putByte("entryFlag", getArguments() == null ? 0 : getArguments().getByte("entryFlag"));
        args.putString("searchKeyword", searchText.getText().toString().trim());
        if (getArguments() != null && getArguments().getString("vin") != null) {
            args.putString("vin", getArguments().getString("vin"));
        }
        details.setArguments(args);
        // The details presenter gets the same centre. The details fragment goes into contentFrame
        // on the back stack, so Back removes it and shows the search again.
        new DealerDetailsPresenterImpl(details, mapCenter);
        getParentFragmentManager().beginTransaction()
                .add(R.id.contentFrame, details, DealerDetailsFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showSelectedMarker(SelectedMarker marker) {
        selectedText.setText(marker == null ? "" : marker.getPlace().getPOIName());
        // A null marker clears both the name and the left pin icon, since 0 means no drawable.
        selectedText.setCompoundDrawablesWithIntrinsicBounds(marker == null ? 0 : marker.getPinRes(), 0, 0, 0);
    }

    @Override
    public void setMapPadding(int bottomPx) {
        centerText.setPadding(0, 0, 0, bottomPx);
    }

    public float getPanelHeight() {
        // Reads the list's layout height, which is -1 (MATCH_PARENT) while the list is expanded
        // rather than a pixel count.
        return markerList.getLayoutParams().height;
    }

    public void setPanelHeight(int height) {
        markerList.getLayoutParams().height = height;
        markerList.requestLayout();
    }

    public void setListExpanded(boolean expanded) {
        // The collapsed height is 240 dp, converted to pixels by MapUtils.
        setPanelHeight(expanded ? ViewGroup.LayoutParams.MATCH_PARENT : MapUtils.dpToPx(240));
    }

    public void refreshMap() {
        // Rebuilds the rows from the stored places, so the distances follow any change of centre.
        showMarkers(markers);
    }

    /** The hydrogen stations around the centre; the flag asks to keep the current results. */
    public void loadHydrogenStations(boolean keepResults) {
        // With keepResults true, nothing is searched and the rows stay as they are.
        if (!keepResults) {
            presenter.search("HYDROGEN", mapCenter, "");
        }
    }
}
