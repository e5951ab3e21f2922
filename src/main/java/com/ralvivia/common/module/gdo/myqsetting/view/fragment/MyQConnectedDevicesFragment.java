/*
 * Lists the garage devices that a caller hands in as rows in a vertical container, each with its
 * name and an open or closed label. An error message can take the list's place. Both showDevices
 * and showError clear what was there first, so the latest call decides what is shown.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.common.network.GarageDevice;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * The garage doors and gates paired with the vehicle's garage door opener, each with its state.
 */
public class MyQConnectedDevicesFragment extends PresenterFragment<LifecyclePresenter> {
    private LinearLayout deviceRows;

    public static MyQConnectedDevicesFragment newInstance() {
        return new MyQConnectedDevicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myq_connected_devices, container, false);
        deviceRows = view.findViewById(R.id.ll_devices);
        return view;
    }

    public void showDevices(List<GarageDevice> devices) {
        // Clearing first lets a refresh replace the old rows. An empty list leaves the container
        // empty.
        deviceRows.removeAllViews();
        for (GarageDevice device : devices) {
            // Reuses the subscription package row, whose name and status views hold the device
            // name and state. Only the exact upper-case state "OPEN" reads as open; any other
            // value, null included, shows closed.
            View row = getLayoutInflater().inflate(R.layout.item_subscription_package, deviceRows, false);
            ((TextView) row.findViewById(R.id.tv_package_name)).setText(device.getName());
            ((TextView) row.findViewById(R.id.tv_package_status)).setText(
                    "OPEN".equals(device.getState()) ? R.string.gdo_state_open : R.string.gdo_state_closed);
            deviceRows.addView(row);
        }
    }

    public void showError(String message) {
        deviceRows.removeAllViews();
        TextView error = new TextView(requireContext());
        error.setText(message);
        deviceRows.addView(error);
    }
}
