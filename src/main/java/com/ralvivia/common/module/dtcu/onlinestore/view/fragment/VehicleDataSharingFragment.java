package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.PresenterFragment;
import presenters.VehicleDataSharingPresenter;

/**
 * The vehicle data-sharing consent of a vehicle (the host's "vin" extra, else the vehicle the app
 * works on): a switch that shows the consent on file and saves a change through its presenter.
 */
public class VehicleDataSharingFragment extends PresenterFragment<VehicleDataSharingPresenter> {
    public static final String TAG = "VehicleDataSharingFragment";
    private static final String ARG_VIN = "vin";

    private SwitchCompat consentSwitch;
    private final CompoundButton.OnCheckedChangeListener onConsentChanged =
            (button, checked) -> presenter.saveConsent(checked);

    public static VehicleDataSharingFragment newInstance(Bundle args) {
        VehicleDataSharingFragment fragment = new VehicleDataSharingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The vehicle whose consent this is; null when there is none. */
    public String getVin() {
        return AppUtils.getVin(getArguments(), ARG_VIN);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_data_sharing, container, false);
        consentSwitch = view.findViewById(R.id.switch_data_sharing);
        // the switch is usable once the consent on file is known
        consentSwitch.setEnabled(false);
        return view;
    }

    /** Shows the consent on file without saving it again. */
    public void showConsent(boolean consent) {
        consentSwitch.setOnCheckedChangeListener(null);
        consentSwitch.setChecked(consent);
        consentSwitch.setEnabled(true);
        consentSwitch.setOnCheckedChangeListener(onConsentChanged);
    }

    public void showError(String message) {
        AppUtils.showAlertDialog(requireActivity(), getString(R.string.vehicle_data_sharing_label), message);
    }
}
