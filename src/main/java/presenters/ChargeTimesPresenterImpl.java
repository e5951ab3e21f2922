/*
 * Validates the weekday and weekend periods when preferred charge times are on, stopping at the
 * first bad one with its own view message. Only then does it send the whole setting to the
 * backend; a failed save is shown as an alert.
 */
package presenters;

import android.app.Activity;

import com.ralvivia.common.model.chargeschedule.preferredchargetimes.SetPreferredChargeTimesRequest;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.BackendPresenter;
import contract.ChargeTimesPresenter;
import contract.ChargeTimesView;

/**
 * Checks that each period of the preferred charge times that is not all day starts before it
 * ends, then saves them on the backend.
 */
public class ChargeTimesPresenterImpl extends BackendPresenter implements ChargeTimesPresenter {
    private final ChargeTimesView view;
    private final Activity activity;
    private final String vin;

    public ChargeTimesPresenterImpl(ChargeTimesView view, Activity activity, String vin) {
        this.view = view;
        this.activity = activity;
        this.vin = vin;
        view.setPresenter(this);
    }

    @Override
    public void savePreferences(boolean preferred, boolean weekdayAllDay, String weekdayStart, String weekdayEnd,
                                boolean weekendAllDay, String weekendStart, String weekendEnd) {
        // When preferred times are off, no period is checked. The || stops at a failing weekday
        // period, so the weekend one is not checked and only one message shows.
        if (preferred && (!checkPeriod(weekdayAllDay, weekdayStart, weekdayEnd) || !checkPeriod(weekendAllDay, weekendStart, weekendEnd))) {
            return;
        }
        SetPreferredChargeTimesRequest request = new SetPreferredChargeTimesRequest(vin, preferred, weekdayAllDay,
                weekdayStart, weekdayEnd, weekendAllDay, weekendStart, weekendEnd);
        send(api().savePreferredChargeTimes(request), view::onPreferredTimesSaved,
                error -> AppUtils.showAlertDialog(activity, activity.getString(R.string.my23_dealer_network_error_alert_title),
                        ApiError.messageOf(error, activity)));
    }

    /** HH:mm times compare as text. */
    private boolean checkPeriod(boolean allDay, String start, String end) {
        if (allDay) {
            return true;
        }
        // Equal times are caught first so they get their own message. After that, e.g. '22:00' to
        // '06:00' compares greater, so a period crossing midnight counts as start after end.
        if (start.equals(end)) {
            view.onStartEqualsEnd();
            return false;
        }
        if (start.compareTo(end) > 0) {
            view.onStartAfterEnd();
            return false;
        }
        return true;
    }
}
