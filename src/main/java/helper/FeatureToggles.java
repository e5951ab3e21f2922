package helper;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import config.AppConfig;

/**
 * Features that the app turns on per vehicle, and the titles it shows for the backend's
 * subscription packages. Boundary alerts (geofences that alert a contact's phone, with nicknames
 * and a radius in whole miles or kilometres) come with telematics platforms MY21 and later.
 */
public final class FeatureToggles {
    private static final int FIRST_BOUNDARY_ALERT_PLATFORM_YEAR = 21;

    private FeatureToggles() {
    }

    /**
     * Recording where a vehicle's enrollment started: on (the resource feature_enrollment_source)
     * for a vehicle with a VIN.
     */
    public static boolean isEnrollmentSourceEnabled(String vin) {
        return !TextUtils.isEmpty(vin)
                && HondaApplication.getInstance().getResources().getBoolean(R.bool.feature_enrollment_source);
    }

    /** The title of the package with this name; an unknown name is shown as it is. */
    public static String getPackageTitle(String packageName) {
        if ("REMOTE".equals(packageName)) {
            return HondaApplication.getInstance().getString(R.string.package_title_remote);
        }
        if ("SECURITY".equals(packageName)) {
            return HondaApplication.getInstance().getString(R.string.package_title_security);
        }
        return packageName;
    }

    /** The vehicle the app works on supports boundary alerts. */
    public static boolean isBoundaryAlertEnabled() {
        VmVehicleModel vehicle = AppUtils.getSelectedVehicle();
        return vehicle != null && isBoundaryAlertSupported(vehicle.getVIN());
    }

    public static boolean isBoundaryAlertSupported(String vin) {
        String platform = AppConfig.getInstance().getTelematicsType(vin);
        if (platform == null || !platform.matches("MY[0-9]+")) {
            return false;
        }
        return Integer.parseInt(platform.substring(2)) >= FIRST_BOUNDARY_ALERT_PLATFORM_YEAR;
    }
}
