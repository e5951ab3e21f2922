package config;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

import vehicle.StateNameResolver;

/**
 * Per-vehicle configuration.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Who runs the vehicle's PIN, e.g. "SXM"; null for a vehicle the account doesn't have. */
    public String getServiceProvider(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null ? null : vehicle.getServiceProvider();
    }
}
