/*
 * Builds the status line for a package the vehicle is enrolled in. newInstance stores the
 * subscription status and the enrollment end date next to the base class's vin and package
 * arguments. statusText then turns them into the line shown above the feature list.
 */
package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralvivia.hondalink.connect.R;

/**
 * The features of a package the vehicle is enrolled in, under its status and the end date of its
 * enrollment.
 */
public class BevViewAllFeaturesFragment extends PackageFeaturesFragment {
    private static final String ARG_STATUS = "subscriptionStatus";
    private static final String ARG_END_DATE = "enrollmentEndDate";

    public static BevViewAllFeaturesFragment newInstance(String vin, String packageName, String subscriptionStatus,
                                                         String enrollmentEndDate) {
        Bundle args = arguments(vin, packageName);
        args.putString(ARG_STATUS, subscriptionStatus);
        args.putString(ARG_END_DATE, enrollmentEndDate);
        BevViewAllFeaturesFragment fragment = new BevViewAllFeaturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String statusText() {
        // Only the exact string "ACTIVE" reads as active; any other value, null included, reads as
        // inactive.
        String status = getString("ACTIVE".equals(requireArguments().getString(ARG_STATUS))
                ? R.string.feature_active : R.string.feature_inactive);
        String endDate = requireArguments().getString(ARG_END_DATE);
        // A null or empty end date shows just the status; otherwise the status and the date both
        // go into the bev_package_status_until format.
        return TextUtils.isEmpty(endDate) ? status : getString(R.string.bev_package_status_until, status, endDate);
    }
}
