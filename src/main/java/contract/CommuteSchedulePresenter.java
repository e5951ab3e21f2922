package contract;

/**
 * Sends the charge schedule screen's changes to the vehicle.
 */
public interface CommuteSchedulePresenter {
    void start();

    void stop();

    /** Deletes the home charge location and its schedules. */
    void deleteHomeLocation();

    /** Switches all the charge schedules on or off. */
    void setCommuteScheduleEnabled(boolean enabled);
}
