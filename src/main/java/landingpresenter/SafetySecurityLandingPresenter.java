/*
 * Each start fetches the selected vehicle's geofences, stores the list in the session's geofence
 * data, and records two preferences from it. It then hands the list to the screen; a failure shows
 * the backend's message instead.
 */
package landingpresenter;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.fragment.SafetySecurityLandingFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.SharedPreferencesUtility;

import java.util.List;

import base.BackendPresenter;
import landingview.SafetySecurityLandingView;
import session.AppSession;

/**
 * Loads the vehicle's geofences from the backend each time the landing shows, keeps them for the
 * geofence screens, and notes whether the next one is the first and who the alerts' contact is.
 */
public class SafetySecurityLandingPresenter extends BackendPresenter {
    private final SafetySecurityLandingFragment screen;

    public SafetySecurityLandingPresenter(SafetySecurityLandingView view) {
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        VmVehicleModel vehicle = AppUtils.getSelectedVehicle();
        // With no selected vehicle nothing is requested, and the screen keeps whatever it last
        // showed.
        if (vehicle == null) {
            return;
        }
        send(api().getGeofences(vehicle.getVIN()), this::onGeofences,
                error -> screen.showError(ApiError.messageOf(error, screen.requireActivity())));
    }

    private void onGeofences(List<VmGeoFenceResponse> list) {
        AppSession.getInstance().getGeofenceData().setVmGeoFenceResponseList(list);
        // An empty list marks the next geofence created as the first one.
        SharedPreferencesUtility.putOnSharedPreference("IS_FIRST_GEOFENCE", list.isEmpty(), HondaApplication.getInstance());
        // Only the first geofence's contact is kept. With no geofences, or a first one without a
        // contact, an empty string is stored.
        SharedPreferencesUtility.putOnSharedPreference("GeofenceContactId",
                list.isEmpty() || list.get(0).getContact() == null ? "" : list.get(0).getContact().getId());
        screen.showGeofences(list);
    }
}
