package com.ralvivia.common.app.datamanager.model.myprofile;

import java.util.List;

/**
 * A subscription package of a vehicle, as the backend's profile packages give it: its name, its
 * status ("ACTIVE" or "INACTIVE"), the end date of its enrollment (yyyy-MM-dd, none when
 * open-ended) and the features it holds.
 */
public class VmProfilePackage {
    private String packageName;
    private String subscriptionStatus;
    private String enrollmentEndDate;
    private List<String> features;

    public String getPackageName() {
        return packageName;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getEnrollmentEndDate() {
        return enrollmentEndDate;
    }

    public List<String> getFeatures() {
        return features;
    }
}
