/*
 * Each setting change goes through change, which sends the VIN plus at most one field to the
 * backend's charging endpoint under a setting name. On success it stores the vehicle status that
 * the backend answers in the session, clears the screen's pending message for that setting and
 * then runs the caller's callback. On failure it fetches the vehicle's status again, so the screen
 * redraws from it before the error message shows.
 */
package presenters;

import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.model.dashboard.response.remotedashboard.bev.VmBevCommuteScheduleEnabled;
import com.ralvivia.common.network.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BackendPresenter;
import contract.CommuteSchedulePresenter;
import contract.CommuteScheduleView;
import io.reactivex.functions.Consumer;

/**
 * Sends the charge schedule screen's changes to the vehicle and shows the status that the vehicle
 * answers with; after a failed change the screen shows the vehicle's status again.
 */
public class CommuteSchedulePresenterImpl extends BackendPresenter implements CommuteSchedulePresenter {
    /**
     * This order decides which free day addSchedule picks first.
     */
    private static final String[] DAYS = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    private final CommuteScheduleView view;
    private final String vin;

    public CommuteSchedulePresenterImpl(CommuteScheduleView view, String vin) {
        this.view = view;
        this.vin = vin;
        view.setPresenter(this);
    }

    @Override
    public void setCommuteScheduleEnabled(boolean enabled) {
        // parseBoolean is true only for 'true' in any case, so any other value, or a missing one,
        // shows the switch off.
        change("schedules-enabled", "enabled", enabled,
                status -> view.onChargeSwitchChanged(Boolean.parseBoolean(status.getVmBevCommuteScheduleCustStatus().getValue())));
    }

    @Override
    public void deleteHomeLocation() {
        change("home-delete", null, null, status -> view.refreshScreen());
    }

    /** Saves the schedules with their switches as they are now. */
    public void saveSchedules(List schedules) {
        change("schedules", "schedules", schedules, status -> view.refreshScreen());
    }

    /** Adds a schedule for the first day without one, leaving at 08:00 with the default charge level. */
    public void addSchedule(List<VmBevCommuteScheduleEnabled> schedules) {
        // E.g. schedules on MON and TUE give a new WED schedule; when all seven days are used,
        // nothing is sent.
        List<String> used = new ArrayList<>();
        for (VmBevCommuteScheduleEnabled schedule : schedules) {
            used.add(schedule.getDay());
        }
        for (String day : DAYS) {
            if (!used.contains(day)) {
                // A copy, so the caller's list is left as it was.
                List<VmBevCommuteScheduleEnabled> all = new ArrayList<>(schedules);
                all.add(new VmBevCommuteScheduleEnabled(day, "08:00", String.valueOf(AppConstants.DEFAULT_TARGET_CHARGE_VALUE), "OFF", true));
                saveSchedules(all);
                return;
            }
        }
    }

    /** Limits the charge cord's current: NO_REDUCTION or REDUCTION_CHARGE_LEVEL_1. */
    public void setCordType(String reason) {
        change("cord", "reason", reason, status -> view.updateCordTypeFromReason(status.getVmBevHvChargeLimitedReason().getValue()));
    }

    private void change(String setting, String field, Object value, Consumer<VmRemoteDashBoardResponse> onDone) {
        Map<String, Object> change = new HashMap<>();
        change.put("vin", vin);
        if (field != null) {
            change.put(field, value);
        }
        view.onRequestStarted();
        send(api().changeCharging(setting, change), status -> {
            // Stored before the callbacks run, so that a screen refresh reads the new status.
            VehicleStatusLoader.keep(vin, status);
            view.hideLoading();
            view.clearPendingMessage(setting);
            onDone.accept(status);
        }, this::onFailure);
    }

    private void onFailure(Throwable error) {
        // Read before the status reload. A missing answer or message becomes an empty text, and a
        // failed reload shows an empty message without refreshing.
        ApiError answer = ApiError.from(error);
        view.hideLoading();
        send(api().getVehicleStatus(vin), status -> {
            VehicleStatusLoader.keep(vin, status);
            view.refreshScreen();
            view.showNetworkError(answer == null || answer.getMessage() == null ? "" : answer.getMessage());
        }, failure -> view.showNetworkError(""));
    }
}
