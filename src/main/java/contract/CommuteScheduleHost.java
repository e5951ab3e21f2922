package contract;

import java.util.List;

/**
 * The activity that holds the charge schedule screen.
 */
public interface CommuteScheduleHost {
    /** Shows the message while the request that was just sent to the vehicle is out. */
    void showSendingDialog(String message);

    /** Saves the schedules whose switches changed (changed) among all the vehicle's schedules. */
    void updateSchedules(List changed, List schedules);

    void showRequestInProgress();

    void showLoading();

    void hideLoading();

    /** Adds a schedule to the vehicle's schedules. */
    void addSchedule(List schedules);

    /** Opens the vehicle's last position, to make it the home charge location. */
    void updateToCurrentVehicleLocation();

    void openPreferredChargeTimes();

    /** Opens the named screen with the value it starts from. */
    void loadScreen(String screen, int value);
}
