package com.ralvivia.common.module.user.vehicleprofile.view.activity;

/**
 * The vehicle profile screen's names that other screens share; the profile screen itself is not
 * part of this build.
 */
public final class VehicleProfileActivity {
    /** The tag of the vehicle details step. */
    public static final String TAG_VEHICLE_DETAILS = "VehicleDetailsFragment";

    private VehicleProfileActivity() {
    }
}
