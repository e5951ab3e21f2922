package s80;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.utils.AppUtils;

import config.AppConfig;

/**
 * Boundary alerts: geofences that alert a contact's phone, with nicknames and a radius in whole
 * miles or kilometres. Vehicles whose telematics platform is MY21 or later support them.
 */
public final class FeatureToggles {
    private static final int FIRST_PLATFORM_YEAR = 21;

    private FeatureToggles() {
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
        return Integer.parseInt(platform.substring(2)) >= FIRST_PLATFORM_YEAR;
    }
}
