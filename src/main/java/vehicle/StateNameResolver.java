package vehicle;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

import session.AppSession;

/**
 * Looks up the account's vehicles that the session holds.
 */
public final class StateNameResolver {

    private StateNameResolver() {
    }

    /** True for an open-SL vehicle of the account: one with open-SL packages. */
    public static boolean isOpenSlVin(String vin) {
        VmVehicleModel vehicle = getVehicleByVin(vin);
        return vehicle != null && vehicle.getOpenSlPackages() != null && !vehicle.getOpenSlPackages().isEmpty();
    }

    /** True until the vehicle is enrolled. */
    public static boolean requiresEnrollment(VmVehicleModel vehicle) {
        return !"ENROLLED".equals(vehicle.getEnrollmentStatus());
    }

    /** The vehicle with this VIN, or null when the account has none. */
    public static VmVehicleModel getVehicleByVin(String vin) {
        for (VmVehicleModel vehicle : AppSession.getInstance().getVehicleData().getVehicleModelList()) {
            if (vehicle.getVIN() != null && vehicle.getVIN().equalsIgnoreCase(vin)) {
                return vehicle;
            }
        }
        return null;
    }
}
