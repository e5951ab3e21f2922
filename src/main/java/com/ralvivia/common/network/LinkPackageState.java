package com.ralvivia.common.network;

import com.ralvivia.common.module.dtcu.complimentrytrial.model.ComplimentaryTrialPackage;

import java.util.List;

/**
 * A vehicle's link features as the backend answers them: whether it shares its data, whether the
 * trial is disabled for it and, from link/packages, its complimentary trial packages.
 */
public class LinkPackageState {
    private boolean vduEnabled;
    private boolean featureDisabled;
    private List<ComplimentaryTrialPackage> packages;

    public boolean isVduEnabled() {
        return vduEnabled;
    }

    public boolean isFeatureDisabled() {
        return featureDisabled;
    }

    /** Null when the answer doesn't list them. */
    public List<ComplimentaryTrialPackage> getPackages() {
        return packages;
    }
}
