/*
 * Lists the session's geofences, lets the user select one and deletes it through the presenter.
 * The adapter shares the session list and reports selection changes through setDeleteEnabled,
 * which dims or enables the delete item. Tapping delete asks the presenter to delete the selected
 * geofence's service request with no PIN. A result with request code 111 and a "geofence_pin"
 * extra repeats the call with that PIN. After a deletion, showGeofences redraws the list and
 * recomputes the delete state.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import adapter.GeoFenceDeleteAdapter;

import base.TncView;

import presenter.GeoFenceDeletePresenter;

import helper.FeatureToggles;

import logging.AppLogger;

import session.AppSession;

public class GeoFenceDeleteFragment extends Fragment implements TncView {

    /**
     * The same list object the adapter gets, so selection flags set in the adapter are read back
     * here.
     */
    List selectableGeofences;
    private MenuItem deleteMenuItem;
    private GeoFenceDeletePresenter presenter;
    private RecyclerView mRecyclerView;

    public void setPresenter(GeoFenceDeletePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns the first selected entry's id; an empty string means nothing is selected, which
     * showGeofences uses to disable delete.
     */
    private String getSelectedServiceRequestId() {
        for (VmGeoFenceResponse vmGeofenceResponse : (List<VmGeoFenceResponse>) selectableGeofences) {
            if (vmGeofenceResponse.isSelected()) {
                return vmGeofenceResponse.getServiceRequestId();
            }
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 111 carrying a non-null PIN triggers the delete; offline, an alert is shown
        // and nothing is sent.
        if(requestCode == 111 && data != null && data.getExtras() !=null && data.getExtras().getString("geofence_pin") != null) {
            AppLogger.getInstance().log("VehicleApp", " GeoFenceDeleteFragment pin received");
            if (AppUtils.isNetworkAvailable()) {
                presenter.deleteGeofence(getSelectedServiceRequestId(), data.getExtras().getString("geofence_pin"));
                return;
            }
            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_geofence_delete, menu);
        deleteMenuItem = menu.findItem(R.id.action_delete);
        deleteMenuItem.setVisible(true);
        // Starts dimmed to alpha 76 and disabled, the same look setDeleteEnabled(false) gives,
        // until the adapter reports a selection.
        deleteMenuItem.getIcon().setAlpha(76);
        deleteMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_delete) {
            if (AppUtils.isNetworkAvailable()) {
                // Without a PIN yet, the presenter asks for it (request 111) before deleting.
                presenter.deleteGeofence(getSelectedServiceRequestId(), null);
                return true;
            }
            // Offline, an alert is shown and control falls through to the super call.
            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_geofencedelete, container, false);
        setupRecyclerView(v);
        setHasOptionsMenu(true);
        return v;
    }

    private void setupRecyclerView(View view) {

        mRecyclerView = view.findViewById(R.id.rv_geofence_delete_list);
        selectableGeofences = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The feature toggle decides whether the adapter shows geofence nicknames.
        boolean showNickname = FeatureToggles.isBoundaryAlertEnabled();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.demo_geofence_title));
        // The adapter calls back into setDeleteEnabled whenever the selection changes.
        mRecyclerView.setAdapter(new GeoFenceDeleteAdapter(selectableGeofences, getActivity(), this::setDeleteEnabled, showNickname));
    }

    /** Delete is usable while at least one geofence is picked. */
    public void setDeleteEnabled(boolean anySelected) {
        deleteMenuItem.getIcon().setAlpha(anySelected ? 255 : 76);
        deleteMenuItem.setEnabled(anySelected);
    }

    /** Shows the geofences left after a deletion. */
    public void showGeofences() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // The delete state is recomputed from the selections left in the shared list after the
        // redraw.
        setDeleteEnabled(!getSelectedServiceRequestId().isEmpty());
    }


}
