package vehiclelocate;

/**
 * Makes the vehicle's last position its home charge location.
 */
public interface VehiclePresenter {
    void start();

    void stop();

    void onSetHomeLocation();
}
