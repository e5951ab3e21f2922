package com.ralvivia.common.module.dtcu.enrollment.utility;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The owner's notification preferences per vehicle: whether they are all muted, as last heard
 * from the backend, and turning them back on there.
 */
public final class VehicleServiceUtility {
    private static final VehicleServiceUtility INSTANCE = new VehicleServiceUtility();
    private final Map<String, Boolean> muted = new HashMap<>();

    private VehicleServiceUtility() {
    }

    public static VehicleServiceUtility getInstance() {
        return INSTANCE;
    }

    /** Keeps the vehicle's mute-all setting and tells the callback which it is. */
    public void checkNotificationStatus(boolean muteAll, String vin, CustomerPreferenceCallback callback) {
        muted.put(vin, muteAll);
        if (muteAll) {
            callback.onPreferenceChecked(vin);
        } else {
            callback.onStatusChecked();
        }
    }

    /** The vehicle's notifications were muted when last heard. */
    public boolean isMuted(String vin) {
        return Boolean.TRUE.equals(muted.get(vin));
    }

    /** Turns the vehicle's notifications on at the backend; the callback hears the new preferences. */
    public void enableNotifications(String vin, CustomerPreferenceCallback callback) {
        Map<String, Object> change = new HashMap<>();
        change.put("vin", vin);
        change.put("muteAllNotification", false);
        callback.showLoader();
        HondaApplication.getInstance().getApiService().updateNotificationPreferences(change)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onPreferencesUpdated, error -> {
                    AppUtils.logException(new Exception(error));
                    callback.onPreferencesUpdated(null);
                });
    }
}
