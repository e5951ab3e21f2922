package vehiclelocate;

/**
 * Where the vehicle locate screen goes.
 */
public interface VehicleLocateNavigator {
    void closeLocationScreen();

    /** Back to the home charge screen. */
    void navigateHome();
}
