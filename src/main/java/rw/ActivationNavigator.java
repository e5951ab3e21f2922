package rw;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentActivity;

/**
 * Starts the activation of the vehicle's services: its enrollment, from the subscription status.
 */
public final class ActivationNavigator {

    private ActivationNavigator() {
    }

    public static void startActivation(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, SelfEnrollmentActivity.class).putExtra("VIN", vin));
    }
}
