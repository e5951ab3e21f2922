/*
 * Handles the details step of a geofence. onFormChanged enables Done on each edit, and
 * checkNickname refuses a duplicate name before asking the view to save. saveGeofence either opens
 * the PIN screen or builds the request map and sends it. On success, onSaved reloads the geofence
 * list into the session and then loads the notification preferences. Once the save has succeeded,
 * a failure in either follow-up still reports success, with null preferences.
 */
package presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.speedalert.VmSchedule;
import com.ralvivia.common.model.safetyandsecurity.geofence.Address;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.EditGeoFenceFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import b30.ScheduleUtils;
import base.BackendPresenter;
import q20.GeoFencePresenter;
import s20.NavigationHelper;
import helper.FeatureToggles;
import session.AppSession;

/**
 * The details step of a geofence: Done is usable once the form is complete; saving asks for the
 * owner's PIN and sends the geofence to the vehicle at the backend, then checks whether the
 * owner's notifications would let its alerts through.
 */
public class EditGeoFencePresenterImpl extends BackendPresenter implements GeoFencePresenter {
    /** What the details step sends until the owner has entered the PIN. */
    private static final String NO_PIN = "0000";
    /**
     * Request code passed to the PIN screen, so the PIN comes back to the fragment under this
     * code.
     */
    private static final int PIN_REQUEST = 111;
    private final EditGeoFenceFragment view;

    public EditGeoFencePresenterImpl(EditGeoFenceFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Read on each call, so it always uses the vehicle that is selected now.
     */
    private static String vin() {
        return AppUtils.getSelectedVehicle().getVIN();
    }

    @Override
    public void onFormChanged(String nickname, boolean daily, String startTime, String endTime, String repeat,
                              String phoneNumber, boolean consentRequired) {
        // Times count as set only when both convert to non-empty 24-hour strings; a daily schedule
        // does not need them.
        boolean timesSet = !ScheduleUtils.to24Hour(startTime).isEmpty() && !ScheduleUtils.to24Hour(endTime).isEmpty();
        // Non-digits are stripped first, so "(555) 010-1234" gives 10 digits and counts as set.
        boolean phoneSet = phoneNumber != null && phoneNumber.replaceAll("[^0-9]", "").length() == 10;
        view.setDoneEnabled(!TextUtils.isEmpty(nickname) && (daily || timesSet) && (!consentRequired || phoneSet));
    }

    @Override
    public void checkNickname(ArrayList nickNameList, String nickname) {
        // Compared case-insensitively, so "home" matches an existing "Home"; the first match shows
        // the error and stops.
        for (Object name : nickNameList) {
            if (nickname.equalsIgnoreCase(String.valueOf(name))) {
                view.showNicknameError();
                return;
            }
        }
        view.onSaveRequested();
    }

    @Override
    public void saveGeofence(String nickname, Address address, Double latitude, Double longitude, ArrayList days,
                             VmSchedule schedule, boolean daily, String startTime, String endTime, String entryTag,
                             Integer radius, int position, String pin, boolean stayWithinArea, String phoneNumber,
                             boolean active) {
        // The placeholder PIN means the owner has not entered one yet, so the PIN screen opens and
        // nothing is sent.
        if (NO_PIN.equals(pin)) {
            NavigationHelper.openPinForResult(view, vin(), PIN_REQUEST);
            return;
        }
        Map<String, Object> geofence = new HashMap<>();
        geofence.put("vin", vin());
        geofence.put("pin", pin);
        List<VmGeoFenceResponse> saved = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList();
        // A serviceRequestId is sent only for an update whose position is inside the session list;
        // otherwise the request carries no id.
        if ("updategeofencetovehicle".equalsIgnoreCase(entryTag) && position >= 0 && position < saved.size()) {
            geofence.put("serviceRequestId", saved.get(position).getServiceRequestId());
        }
        geofence.put("name", nickname);
        geofence.put("address", address);
        geofence.put("displayAddress", view.getArguments().getString("GeoFenceAddress"));
        geofence.put("latitude", latitude);
        geofence.put("longitude", longitude);
        geofence.put("radius", radius);
        // Canada uses kilometres; every other country code gets miles.
        geofence.put("unit", "CA".equalsIgnoreCase(AppUtils.getCountryCode()) ? "KM" : "MI");
        geofence.put("startDateTime", schedule.getStartDateTime());
        geofence.put("endDateTime", schedule.getEndDateTime());
        geofence.put("duration", schedule.getDuration());
        // A null day list is sent as an empty list, so the key is always present.
        geofence.put("days", days == null ? Collections.emptyList() : days);
        geofence.put("stayWithinArea", stayWithinArea);
        geofence.put("phone", phoneNumber);
        geofence.put("active", active);
        view.showProgressDialog();
        send(api().saveGeofence(geofence), answer -> onSaved(), this::onSaveFailed);
    }

    /** The list is reloaded; then the owner's notification preferences decide what comes next. */
    private void onSaved() {
        // Runs only after a successful save; the new list is stored in the session before the
        // preferences are asked for.
        send(api().getGeofences(vin()), list -> {
            AppSession.getInstance().getGeofenceData().setVmGeoFenceResponseList(list);
            // A failed preference load still reports success, because the geofence is already
            // saved.
            send(api().getNotificationPreferences(vin()), view::onPreferencesLoaded,
                    error -> view.onRequestSucceeded(null, null));
        }, error -> view.onRequestSucceeded(null, null));
    }

    private void onSaveFailed(Throwable throwable) {
        ApiError error = ApiError.from(throwable);
        // No parsable backend error shows the generic error dialog instead of a code-specific
        // message.
        if (error == null) {
            view.showErrorDialog();
            return;
        }
        view.dismissLoader();
        // The backend's code picks the message the view shows.
        view.showErrorForCode(error.getErrorCode(), error.getMessage());
    }

    @Override
    public void returnToList(Activity activity, boolean stayWithinArea, int position, String entryTag) {
        activity.finish();
    }

    @Override
    public boolean hasNicknameLimit(String vin) {
        // Whether nicknames are limited depends on the boundary-alert feature for that VIN.
        return FeatureToggles.isBoundaryAlertSupported(vin);
    }
}
