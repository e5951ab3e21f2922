/*
 * newInstance stores the VIN, nickname and read-only flag as fragment arguments, and getVin reads
 * the VIN back from them. showVehicle fills the inflated root's views from a VmVehicleModel.
 */
package com.ralvivia.common.module.user.vehicleprofile.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.hondalink.connect.R;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * A vehicle's details: VIN, model year, model and trim.
 */
public class VehicleDetailsFragment extends PresenterFragment<LifecyclePresenter> {
    private View root;

    /**
     * Arguments are kept when the fragment is re-created, so getVin still works after a restore.
     */
    public static VehicleDetailsFragment newInstance(String vin, String nickName, boolean readOnly) {
        VehicleDetailsFragment fragment = new VehicleDetailsFragment();
        Bundle args = new Bundle();
        args.putString("VIN", vin);
        args.putString("nickName", nickName);
        args.putBoolean("readOnly", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    public String getVin() {
        // requireArguments throws if the fragment was created without newInstance.
        return requireArguments().getString("VIN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept so that showVehicle can find its views; showVehicle must therefore come
        // after onCreateView.
        root = inflater.inflate(R.layout.fragment_vehicle_details, container, false);
        return root;
    }

    /**
     * The model line joins the model year, model code and trim code through vehicle_model_format.
     */
    public void showVehicle(VmVehicleModel vehicle) {
        ((TextView) root.findViewById(R.id.tv_vehicle_vin)).setText(vehicle.getVIN());
        ((TextView) root.findViewById(R.id.tv_vehicle_model)).setText(getString(R.string.vehicle_model_format,
                vehicle.getModelYear(), vehicle.getModelCode(), vehicle.getModelTrimTypeCode()));
    }
}
