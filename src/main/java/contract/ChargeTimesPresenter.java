package contract;

/**
 * Checks and saves the preferred charge times.
 */
public interface ChargeTimesPresenter {
    void start();

    void stop();

    void savePreferences(boolean preferred, boolean weekdayAllDay, String weekdayStart, String weekdayEnd,
                         boolean weekendAllDay, String weekendStart, String weekendEnd);
}
