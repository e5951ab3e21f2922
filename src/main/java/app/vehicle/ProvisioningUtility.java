/*
 * Watches a vehicle's asynchronous provisioning status and reports through a ProgressCallback
 * whether provisioning has completed for that VIN. start records the VIN and callback, may start a
 * subscription timer, and subscribes with request data for the provisioning feature. checkStatus
 * fetches the selected vehicle's status through a new subscription. Both paths end in one status
 * listener, which cancels the timer and, for this feature's topic, calls setLoading with true only
 * for a success message whose body shows COMPLETED for the stored VIN. start must run before
 * status messages arrive, because a null VIN makes isCompleted return false.
 */
package app.vehicle;

import base.FeatureSubscription;

import app.callbacks.ProgressCallback;

import com.ralvivia.common.model.dashboard.response.remotedashboard.VmRemoteCommandRequestData;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.SubscriptionTimer;

import listeners.FeatureStatusListener;

import logging.AppLogger;

import org.json.JSONObject;

import tracking.VehicleRegistry;

public class ProvisioningUtility {

    /**
     * Serves both as the timer key and as the topic a status message must match.
     */
    private final String featureName = SubscriptionTimer.Feature.ENROLLMENT_PROVISIONING_STATUS_ASYNC.name();
    private final FeatureSubscription subscription;
    private ProgressCallback callback;
    private String vin;

    private final FeatureStatusListener statusListener = new FeatureStatusListener() {
        @Override
        public void onStatusChanged(String status, String topic, String response) {
            // The timer is cancelled on every status message, even one for another topic.
            SubscriptionTimer.cancel(featureName);
            AppLogger.getInstance().debug("MainLog", "SXMProvisioningUtilityNew AWS: topic : " + topic + " : Status : " + status + " :: data :" + response);
            if (SubscriptionTimer.Feature.ENROLLMENT_PROVISIONING_STATUS_ASYNC.name().equalsIgnoreCase(topic)) {
                if ("success".equalsIgnoreCase(status)) {
                    if (callback != null) {
                        callback.setLoading(isCompleted(response));
                    }
                } else {
                    if (callback != null) {
                        callback.setLoading(false);
                    }
                }
                VehicleRegistry.trackEvent("SELF_ENROLLMENT_POST_PROVISIONING", response, vin);
            }
        }
    };

    public ProvisioningUtility() {
        subscription = new FeatureSubscription(statusListener);
    }

    /**
     * For example, {"responseBody":{"provisioningStatus":"completed","vin":"abc1"}} with a stored
     * VIN of ABC1 returns true, since both comparisons ignore case. A missing key, a different
     * VIN, malformed JSON or a null VIN all end in false.
     */
    private boolean isCompleted(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("responseBody")) {
                JSONObject body = object.getJSONObject("responseBody");
                if (body.has("provisioningStatus") && "COMPLETED".equalsIgnoreCase(body.getString("provisioningStatus")) &&
                        body.has("VIN".toLowerCase()) && vin.equalsIgnoreCase(body.getString("VIN".toLowerCase()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    public void start(String vehicleVin, long subscriptionTimer, ProgressCallback callback) {
        // Setting the VIN value to be available during the status callback
        vin = vehicleVin;
        this.callback = callback;
        // Only a timer value of exactly 30000 starts the local timer; any value is still sent in
        // the request data.
        if (30000L == subscriptionTimer) {
            // Start the 30 second subscription timer
            SubscriptionTimer.start(featureName, subscription);
        }
        VmRemoteCommandRequestData data = new VmRemoteCommandRequestData();
        data.setCigValidationRequired(false);
        data.setRequestId("");
        data.setVin(vehicleVin);
        data.setFeatureName(SubscriptionTimer.Feature.ENROLLMENT_PROVISIONING_STATUS_ASYNC.name());
        data.setSubscriptionTimer(subscriptionTimer);
        subscription.setListener(statusListener);
        subscription.subscribe(data);
    }

    public void checkStatus() {
        FeatureSubscription fetchProvisioningSubscription = new FeatureSubscription(statusListener);
        // Queries the selected vehicle's VIN, while the listener still checks completion against
        // the VIN stored by start.
        fetchProvisioningSubscription.fetchStatus(AppUtils.getSelectedVehicle().getVIN());
    }
}
