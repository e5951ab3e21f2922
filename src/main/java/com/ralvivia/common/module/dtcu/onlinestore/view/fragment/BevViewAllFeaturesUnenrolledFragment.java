package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import com.ralvivia.hondalink.connect.R;

/**
 * The features of a package the vehicle is not enrolled in (inactive, or its enrollment ended).
 */
public class BevViewAllFeaturesUnenrolledFragment extends PackageFeaturesFragment {

    public static BevViewAllFeaturesUnenrolledFragment newInstance(String vin, String packageName) {
        BevViewAllFeaturesUnenrolledFragment fragment = new BevViewAllFeaturesUnenrolledFragment();
        fragment.setArguments(arguments(vin, packageName));
        return fragment;
    }

    @Override
    protected String statusText() {
        return getString(R.string.bev_package_not_enrolled);
    }
}
