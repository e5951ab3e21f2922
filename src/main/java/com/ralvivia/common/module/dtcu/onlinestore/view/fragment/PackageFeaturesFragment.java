package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * The "view all features" list of one package of a vehicle (arguments "vin" and "packageName"),
 * as its presenter loads it from the backend, under a line that says where the vehicle stands
 * with the package.
 */
public abstract class PackageFeaturesFragment extends PresenterFragment<LifecyclePresenter> {
    static final String ARG_VIN = "vin";
    static final String ARG_PACKAGE = "packageName";

    private ListView featureList;

    static Bundle arguments(String vin, String packageName) {
        Bundle args = new Bundle();
        args.putString(ARG_VIN, vin);
        args.putString(ARG_PACKAGE, packageName);
        return args;
    }

    public String getVin() {
        return requireArguments().getString(ARG_VIN);
    }

    public String getPackageName() {
        return requireArguments().getString(ARG_PACKAGE);
    }

    /** The line above the features. */
    protected abstract String statusText();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bev_view_all_features, container, false);
        ((TextView) view.findViewById(R.id.tv_package_status)).setText(statusText());
        featureList = view.findViewById(R.id.lv_features);
        return view;
    }

    public void showFeatures(List<String> features) {
        featureList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, features));
    }

    public void showError(String message) {
        AppUtils.showAlertDialog(requireActivity(), getString(R.string.bev_packages_title), message);
    }
}
