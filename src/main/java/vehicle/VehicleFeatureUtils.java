package vehicle;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

/**
 * What a vehicle of the account has built in.
 */
public final class VehicleFeatureUtils {

    private VehicleFeatureUtils() {
    }

    /** The vehicle has embedded navigation, so the app's map is its map too. */
    public static boolean hasMapFeature(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle != null && "Y".equalsIgnoreCase(vehicle.getEmbeddedNavi());
    }
}
