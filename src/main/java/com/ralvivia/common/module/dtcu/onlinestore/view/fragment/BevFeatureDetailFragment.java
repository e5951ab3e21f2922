package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import base.LifecyclePresenter;
import base.PresenterFragment;
import contract.BevSubscriptionView;
import helper.FeatureToggles;

/**
 * The subscription packages of the host's vehicle ("VIN_ADDED"), as its presenter loads them from
 * the backend. Choosing one shows its features: enrolled while it is active and its enrollment end
 * date (if any) has not passed, else unenrolled.
 */
public class BevFeatureDetailFragment extends PresenterFragment<LifecyclePresenter> {
    private ListView packageList;

    public static BevFeatureDetailFragment newInstance(Bundle args) {
        BevFeatureDetailFragment fragment = new BevFeatureDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The vehicle whose packages these are; null when the host has none. */
    public String getVin() {
        return getArguments() == null ? null : getArguments().getString("VIN_ADDED");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bev_feature_detail, container, false);
        packageList = view.findViewById(R.id.lv_packages);
        return view;
    }

    public void showPackages(List<VmProfilePackage> packages) {
        List<String> titles = new ArrayList<>();
        for (VmProfilePackage vpp : packages) {
            titles.add(FeatureToggles.getPackageTitle(vpp.getPackageName()));
        }
        packageList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        packageList.setOnItemClickListener((parent, row, position, id) -> {
            VmProfilePackage vpp = packages.get(position);
            BevSubscriptionView host = (BevSubscriptionView) requireActivity();
            if (isEnrolled(vpp)) {
                host.showEnrolledFeatures(vpp);
            } else {
                host.showUnenrolledFeatures(vpp);
            }
        });
    }

    private static boolean isEnrolled(VmProfilePackage vpp) {
        String end = vpp.getEnrollmentEndDate();
        return "ACTIVE".equals(vpp.getSubscriptionStatus())
                && (TextUtils.isEmpty(end) || !LocalDate.parse(end).isBefore(LocalDate.now()));
    }

    public void showError(String message) {
        AppUtils.showAlertDialog(requireActivity(), getString(R.string.bev_packages_title), message);
    }
}
