package contract;

/**
 * The charge schedule screen as its presenter sees it.
 */
public interface CommuteScheduleView {
    void setPresenter(CommuteSchedulePresenter presenter);

    void showNetworkError(String error);

    void onRequestStarted();

    void clearPendingMessage(String key);

    void showLoading();

    void hideLoading();

    /** The charge cord's limit that the vehicle took. */
    void updateCordTypeFromReason(String reason);

    /** The switch of all the schedules as the vehicle took it. */
    void onChargeSwitchChanged(boolean isChecked);

    /** Shows the vehicle's status again from the session. */
    void refreshScreen();
}
