package contract;

/**
 * Starts (0) or stops (1) the battery preconditioning on the vehicle.
 */
public interface DcFastChargePresenter {
    void start();

    void stop();

    void sendBatteryConditioningCommand(int command);
}
