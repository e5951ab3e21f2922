/*
 * Lists a vehicle's subscription packages, one row each with its name and status, and shows a
 * failed load in a dialog. onCreateView keeps the row container that showFeatures later fills, so
 * showFeatures needs the view to exist first. getVin reads the "vin" argument through AppUtils.
 */
package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * The features (subscription packages) of a vehicle (the host's "vin" extra, else the vehicle the
 * app works on) with their status, as its presenter loads them from the backend.
 */
public class ManageFeatureFragment extends PresenterFragment<LifecyclePresenter> {
    private static final String ARG_VIN = "vin";

    /**
     * Set in onCreateView; until then showFeatures would throw on it.
     */
    private LinearLayout featureRows;

    public static ManageFeatureFragment newInstance(Bundle args) {
        ManageFeatureFragment fragment = new ManageFeatureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The vehicle whose features these are; null when there is none. */
    public String getVin() {
        return AppUtils.getVin(getArguments(), ARG_VIN);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_feature, container, false);
        featureRows = view.findViewById(R.id.lyt_manage_features);
        return view;
    }

    /**
     * Clears the old rows first, so a second call replaces the list rather than appending to it.
     * An empty list leaves the container empty, and a null list throws.
     */
    public void showFeatures(List<VmVehicleModel.SubscriptionPackage> packages) {
        featureRows.removeAllViews();
        // Each package gives one row. The exact status "ACTIVE" shows as active and anything else
        // as inactive.
        for (VmVehicleModel.SubscriptionPackage feature : packages) {
            // The container is passed only for layout parameters and the row is not attached yet
            // (false); addView below attaches it once.
            View row = getLayoutInflater().inflate(R.layout.item_subscription_package, featureRows, false);
            ((TextView) row.findViewById(R.id.tv_package_name)).setText(feature.getName());
            ((TextView) row.findViewById(R.id.tv_package_status)).setText(
                    "ACTIVE".equals(feature.getStatus()) ? R.string.feature_active : R.string.feature_inactive);
            featureRows.addView(row);
        }
    }

    public void showError(String message) {
        // The dialog's title is the manage-features tab title, whatever the message.
        AppUtils.showAlertDialog(requireActivity(), getString(R.string.tab_tile_manage_features), message);
    }
}
