package registry;

import analytics.AnalyticsTracker;

/**
 * Records what happens to the account's vehicles, with the analytics stand-in.
 */
public final class VehicleRegistry {
    private static final VehicleRegistry INSTANCE = new VehicleRegistry();

    private VehicleRegistry() {
    }

    public static VehicleRegistry getInstance() {
        return INSTANCE;
    }

    public void recordEvent(String event, String vin) {
        AnalyticsTracker.getInstance().trackEvent(event, vin);
    }

    /** Records where the vehicle's enrollment started, e.g. "DEALER". */
    public void setEnrollmentSource(String vin, String source) {
        recordEvent("enrollment source " + source, vin);
    }
}
