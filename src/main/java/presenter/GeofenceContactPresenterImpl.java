/*
 * Saves the contact in the backend, reloads the geofences and stores them in the session, then
 * closes the screen. One error handler covers both requests.
 */
package presenter;

import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment.EditGeofenceContactFragment;
import com.ralvivia.common.network.ApiError;

import java.util.HashMap;
import java.util.Map;

import base.BackendPresenter;
import contact.GeofenceContactPresenter;
import session.AppSession;

/**
 * Saves the geofence contact's new phone number at the backend; the screen closes once it is
 * saved, and shows the backend's error otherwise.
 */
public class GeofenceContactPresenterImpl extends BackendPresenter implements GeofenceContactPresenter {
    private final EditGeofenceContactFragment view;

    public GeofenceContactPresenterImpl(EditGeofenceContactFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void updateContact(String vin, String mode, String contactId, String contactName, String phoneNumber) {
        Map<String, String> contact = new HashMap<>();
        contact.put("vin", vin);
        contact.put("mode", mode);
        contact.put("contactId", contactId);
        contact.put("name", contactName);
        contact.put("phone", phoneNumber);
        view.showProgress();
        // flatMap starts the reload only after the update succeeds; a failure in either request
        // reaches the same error callback.
        send(api().updateGeofenceContact(contact).flatMap(answer -> api().getGeofences(vin)), list -> {
            // The session list is replaced before the activity finishes, so the screen underneath
            // reads the new contact.
            AppSession.getInstance().getGeofenceData().setVmGeoFenceResponseList(list);
            view.hideProgress();
            view.requireActivity().finish();
        }, throwable -> {
            view.hideProgress();
            ApiError error = ApiError.from(throwable);
            // When there is no parsable backend error, both the code and the message are passed as
            // null.
            view.showError(error == null ? null : error.getErrorCode(), error == null ? null : error.getMessage());
        });
    }
}
