package subscriptionnavigation;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.managesubscription.view.activity.ManageSubscriptionActivity;

/**
 * Opens the vehicle's subscription status afresh, in place of the screen that asks.
 */
public final class SubscriptionNavigator {

    private SubscriptionNavigator() {
    }

    public static void openSubscriptionPage(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, ManageSubscriptionActivity.class).putExtra("VIN", vin));
        activity.finish();
    }
}
