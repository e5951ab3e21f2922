package lw;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity.ClarityHelpActivity;

import app.navigation.AppNavigator;

/**
 * The ways out of the enrollment's ZIP screens: help, or verifying later.
 */
public final class EnrollmentNavigator {

    private EnrollmentNavigator() {
    }

    /** The enrollment help for the vehicle. */
    public static void openHavingTrouble(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, ClarityHelpActivity.class).putExtra("VIN", vin));
    }

    /** Leaves the enrollment for the dashboard; it can be taken up again later. */
    public static void openVerifyLater(Activity activity) {
        AppNavigator.openDashboard(activity);
        activity.finishAffinity();
    }
}
