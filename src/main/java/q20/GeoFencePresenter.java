package q20;

import android.app.Activity;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.speedalert.VmSchedule;
import com.ralvivia.common.model.safetyandsecurity.geofence.Address;

import java.util.ArrayList;

import base.LifecyclePresenter;

/**
 * The geofence details step: checks the form and saves the geofence to the vehicle.
 */
public interface GeoFencePresenter extends LifecyclePresenter {
    /** The form changed; Done is usable once it is complete. */
    void onFormChanged(String nickname, boolean daily, String startTime, String endTime, String repeat,
                       String phoneNumber, boolean consentRequired);

    /** A nickname already in the list is refused, else the save goes on. */
    void checkNickname(ArrayList nickNameList, String nickname);

    /** Sends the geofence to the vehicle; the placeholder PIN "0000" asks for the owner's PIN first. */
    void saveGeofence(String nickname, Address address, Double latitude, Double longitude, ArrayList days,
                      VmSchedule schedule, boolean daily, String startTime, String endTime, String entryTag,
                      Integer radius, int position, String pin, boolean stayWithinArea, String phoneNumber,
                      boolean active);

    /** Back to the step before (the map). */
    void returnToList(Activity activity, boolean stayWithinArea, int position, String entryTag);

    /** Nicknames of the vehicle's geofences are kept to 24 characters. */
    boolean hasNicknameLimit(String vin);
}
