package contact;

import base.LifecyclePresenter;

/**
 * Changes the phone number of the contact that the geofence alerts go to.
 */
public interface GeofenceContactPresenter extends LifecyclePresenter {
    /** mode "update" changes the contact's number at the backend. */
    void updateContact(String vin, String mode, String contactId, String contactName, String phoneNumber);
}
