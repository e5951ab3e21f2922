package config;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

import java.util.ArrayList;
import java.util.Locale;

import vehicle.StateNameResolver;
import vehicle.VehicleFeatureUtils;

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

    /** The vehicle's telematics platform, e.g. "MY21"; null for a vehicle the account doesn't have. */
    public String getTelematicsType(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null ? null : vehicle.getTelematicsPlatform();
    }

    /** The vehicle's powertrain, e.g. "GAS", "BEV" or "FCEV"; null for a vehicle the account doesn't have. */
    public String getPowertrain(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null ? null : vehicle.getPowertrain();
    }

    /** The open-SL packages of the vehicle. */
    public ArrayList<VmVehicleModel.SubscriptionPackage> getOpenSlPackages(String vin) {
        return new ArrayList<>(StateNameResolver.getVehicleByVin(vin).getOpenSlPackages());
    }

    /** The vehicle's subscriptions, from its packages. */
    public ArrayList<SubscriptionItem> getSubscriptions(String vin) {
        ArrayList<SubscriptionItem> items = new ArrayList<>();
        for (VmVehicleModel.SubscriptionPackage item : getPackages(vin)) {
            items.add(new SubscriptionItem(item.getName().toUpperCase(Locale.US), "ACTIVE".equalsIgnoreCase(item.getStatus())
                    ? "manage_subscription_active" : "manage_subscription_inactive"));
        }
        return items;
    }

    /** Places can be sent to the vehicle: it has embedded navigation. */
    public boolean isSendToDestinationAvailable(String vin) {
        return VehicleFeatureUtils.hasMapFeature(vin);
    }

    /** The page that shows how to send places to the vehicle; "" when there is none. */
    public String getSendToCarGuide(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null || vehicle.getSendToCarGuide() == null ? "" : vehicle.getSendToCarGuide();
    }

    /** True when one of the vehicle's packages is active. */
    public boolean hasSubscription(String vin) {
        for (VmVehicleModel.SubscriptionPackage item : getPackages(vin)) {
            if ("ACTIVE".equalsIgnoreCase(item.getStatus())) {
                return true;
            }
        }
        return false;
    }

    /** The generation of the vehicle's telematics, e.g. "MY21"; null for a vehicle the account doesn't have. */
    public String getPlatformSpec(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null ? null : vehicle.getTelematicsPlatform();
    }

    /** The vehicle's subscription packages; empty for a vehicle the account doesn't have. */
    public ArrayList<VmVehicleModel.SubscriptionPackage> getPackages(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null || vehicle.getPackages() == null ? new ArrayList<>() : new ArrayList<>(vehicle.getPackages());
    }
}
