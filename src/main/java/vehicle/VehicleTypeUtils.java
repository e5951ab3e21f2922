package vehicle;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

/**
 * Which vehicles of the account the connected screens support.
 */
public final class VehicleTypeUtils {

    private VehicleTypeUtils() {
    }

    /** A vehicle of the account with a telematics unit. */
    public static boolean isSupportedType(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle != null && "Y".equalsIgnoreCase(vehicle.getTelematicsUnit());
    }
}
