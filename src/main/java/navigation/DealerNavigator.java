package navigation;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.view.activity.NewDealerEnrollmentActivity;
import com.ralvivia.common.module.enrollment.managesubscription.view.activity.ManageSubscriptionActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.SharedPreferencesUtility;

import app.navigation.AppNavigator;

/**
 * Where the dealer and in-vehicle enrollment links lead, and the way out of their flow.
 */
public final class DealerNavigator {

    private DealerNavigator() {
    }

    /**
     * Opens the flow of an in-vehicle link for the VIN that it resolved to (kept as "vin"): the
     * subscriptions for "subscription_deeplink_ivi", else the enrollment's postal-code step.
     */
    public static void openFlow(String deeplinkType, Activity activity) {
        String vin = SharedPreferencesUtility.getStringFromSharedPreferences("vin");
        Class<? extends Activity> flow = "subscription_deeplink_ivi".equalsIgnoreCase(deeplinkType)
                ? ManageSubscriptionActivity.class : NewDealerEnrollmentActivity.class;
        activity.startActivity(new Intent(activity, flow).putExtra("VIN", vin));
        activity.finish();
    }

    public static void showErrorMessage(Activity activity, String message) {
        AppUtils.showAlertDialog(activity, null, message);
    }

    /**
     * Leaves the dealer enrollment; once the vehicle is enrolled the dashboard opens with the
     * account's vehicles loaded again.
     */
    public static void exit(Activity activity, boolean enrolled) {
        if (enrolled) {
            HondaApplication.getInstance().loadVehicles();
            AppNavigator.openDashboard(activity);
        }
        activity.finish();
    }
}
