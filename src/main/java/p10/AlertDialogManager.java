package p10;

import android.app.Activity;

import com.ralvivia.common.module.dtcu.enrollment.utility.VehicleServiceUtility;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import analytics.AnalyticsTracker;

/**
 * Offers to turn a vehicle's notifications back on where an alert (e.g. a geofence's) would not
 * reach the owner because they are all muted.
 */
public final class AlertDialogManager {
    private static final AlertDialogManager INSTANCE = new AlertDialogManager();
    private ErrorListener listener;

    private AlertDialogManager() {
    }

    public static AlertDialogManager getInstance() {
        return INSTANCE;
    }

    /** The screen that shows the alerts now. */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the offer when the vehicle's notifications are muted and returns true; false (nothing
     * shown) otherwise. "Turn on" changes them at the backend, "Not now" leaves the screen.
     */
    public boolean showAlertIfMuted(Activity activity, String title, String message, String category, String type, String vin) {
        if (activity == null || listener == null || !VehicleServiceUtility.getInstance().isMuted(vin)) {
            return false;
        }
        ErrorListener target = listener;
        AnalyticsTracker.getInstance().trackEvent("view notification opt in", category, type);
        new AppUtils.AlertDialogBuilder(activity).showWithTwoButtons(title, message,
                activity.getString(R.string.turn_on_label), activity.getString(R.string.not_now_label),
                (dialog, which) -> VehicleServiceUtility.getInstance().enableNotifications(vin, target),
                (dialog, which) -> target.navigateBackWithError());
        return true;
    }
}
