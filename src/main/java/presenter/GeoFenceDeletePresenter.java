package presenter;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.GeoFenceDeleteFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import base.BackendPresenter;
import s20.NavigationHelper;
import session.AppSession;

/**
 * Deletes the picked geofences from the vehicle at the backend, one after the other, with the
 * owner's PIN; the list shows what is left.
 */
public class GeoFenceDeletePresenter extends BackendPresenter {
    private static final int PIN_REQUEST = 111;
    private final GeoFenceDeleteFragment view;

    public GeoFenceDeletePresenter(GeoFenceDeleteFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    /** Without a PIN the owner is asked for it first; an empty id means nothing is left to delete. */
    public void deleteGeofence(String serviceRequestId, String pin) {
        if (serviceRequestId.isEmpty()) {
            return;
        }
        String vin = AppUtils.getSelectedVehicle().getVIN();
        if (pin == null) {
            NavigationHelper.openPinForResult(view, vin, PIN_REQUEST);
            return;
        }
        send(api().deleteGeofence(serviceRequestId, vin, pin), answer -> {
            List<VmGeoFenceResponse> list = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList();
            list.removeIf(geofence -> serviceRequestId.equals(geofence.getServiceRequestId()));
            view.showGeofences();
            deleteGeofence(nextSelected(list), pin);
        }, throwable -> {
            view.showGeofences();
            AppUtils.showAlertDialog(view.requireActivity(), view.getString(R.string.geofence_delete_failed),
                    ApiError.messageOf(throwable, view.requireActivity()));
        });
    }

    private static String nextSelected(List<VmGeoFenceResponse> list) {
        for (VmGeoFenceResponse geofence : list) {
            if (geofence.isSelected()) {
                return geofence.getServiceRequestId();
            }
        }
        return "";
    }
}
