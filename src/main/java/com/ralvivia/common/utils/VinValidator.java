package com.ralvivia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import base.ProgressDialogHelper;
import logging.AppLogger;
import vehicle.StateNameResolver;

/**
 * Checks the VIN that an in-vehicle deep link resolved to, and shows the loader and the messages
 * of that check.
 */
public final class VinValidator {
    private static final String TAG = "VinValidator";
    /** 17 characters, letters and digits without I, O and Q. */
    private static final String VIN_PATTERN = "[A-HJ-NPR-Z0-9]{17}";

    /** Held weakly: the shown dialog keeps it alive for as long as it is on screen. */
    private static WeakReference<ProgressDialogHelper> loader = new WeakReference<>(null);

    private VinValidator() {
    }

    /**
     * True for a well-formed VIN of a vehicle that the account has already enrolled; a VIN that is
     * not (yet) enrolled there is not valid for the deep link's flow.
     */
    public static boolean isValidVin(String vin, String deeplinkType) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        boolean valid = vin != null && vin.toUpperCase().matches(VIN_PATTERN)
                && vehicle != null && !StateNameResolver.requiresEnrollment(vehicle);
        AppLogger.getInstance().debug(TAG, deeplinkType + ": " + vin + (valid ? " is enrolled" : " is not enrolled"));
        return valid;
    }

    /** Shows the loader while a VIN is being resolved. */
    public static void showLoader(Activity activity) {
        hideLoader();
        loader = new WeakReference<>(ProgressDialogHelper.create(new WeakReference<>(activity), R.style.ProgressDialogStyle)
                .setCancelable(false).show());
    }

    /** Hides the loader, if one is showing. */
    public static void hideLoader() {
        ProgressDialogHelper shown = loader.get();
        if (shown != null) {
            shown.dismiss();
        }
    }

    /** Hides the loader and shows the message. */
    public static void showMessage(String message, Context context) {
        hideLoader();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
