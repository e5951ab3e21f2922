/*
 * Lists the VINs that the presenter passes to showVehicles and forwards row taps and Continue to
 * PrepareAccountPresenterImpl. The presenter arrives through setPresenter and is started in each
 * onStart once it is set.
 */
package com.ralvivia.common.module.user.deleteaccount.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralvivia.hondalink.connect.R;

import java.util.List;

import deleteaccountpresenter.PrepareAccountPresenterImpl;
import mvp.TncView;

/**
 * Before the deletion: the vehicles whose subscriptions are still active, each opening its
 * details, and Continue to the submit step.
 */
public class PrepareAccountFragment extends Fragment implements TncView {
    private PrepareAccountPresenterImpl presenter;
    private ListView vehicleRows;

    public static PrepareAccountFragment newInstance() {
        return new PrepareAccountFragment();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any other presenter type fails this cast with a ClassCastException.
        this.presenter = (PrepareAccountPresenterImpl) presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prepare_account, container, false);
        vehicleRows = view.findViewById(R.id.lv_prepare_vehicles);
        // Clicks need setPresenter to have run already.
        view.findViewById(R.id.btn_prepare_continue).setOnClickListener(v -> presenter.onContinueClicked());
        return view;
    }

    public void showVehicles(List<String> vins) {
        vehicleRows.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_prepare_vehicle, vins));
        // The listener reads from the same list that backs the adapter, so a row's position maps
        // to its VIN.
        vehicleRows.setOnItemClickListener((list, row, position, id) -> presenter.onVehicleSelected(vins.get(position)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start is skipped when no presenter has been set yet.
        if (presenter != null) {
            presenter.start();
        }
    }
}
