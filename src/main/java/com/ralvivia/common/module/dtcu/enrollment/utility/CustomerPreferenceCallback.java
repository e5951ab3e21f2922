package com.ralvivia.common.module.dtcu.enrollment.utility;

import com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse.GetProfileResponse;
import com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse.customerpreference.CustomerPreferenceResponse;

/**
 * Hears about the owner's notification preferences: loaded, changed, and checked for a vehicle.
 */
public interface CustomerPreferenceCallback {
    void onPreferencesLoaded(CustomerPreferenceResponse response);

    void onPreferencesUpdated(CustomerPreferenceResponse response);

    /** The vehicle's notifications are all muted. */
    void onPreferenceChecked(String vin);

    /** The vehicle's notifications are not muted. */
    void onStatusChecked();

    void onDataRefreshed();

    void onMessageReceived(String message);

    void onUpdateCompleted(String vehicleServiceUrl, String request);

    void showLoader();

    void onProfileLoaded(GetProfileResponse response);
}
