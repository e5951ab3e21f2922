package s20;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.WeekDaySelectorActivity;
import com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.activity.SafetySecurityLandingActivity;

import java.util.ArrayList;

import module.subscription.pinverification.view.activity.PinVerificationActivity;

/**
 * Where the geofence screens go: the week-day picker, the owner's PIN, back to the list.
 */
public final class NavigationHelper {
    private NavigationHelper() {
    }

    /** Opens the week-day picker with the days already picked ("MO" ... "SU"). */
    public static void openWeekDaySelector(Activity activity, ArrayList days) {
        activity.startActivity(new Intent(activity, WeekDaySelectorActivity.class)
                .putStringArrayListExtra(WeekDaySelectorActivity.EXTRA_DAYS, days));
    }

    /** Back to the safety and security list, closing the geofence steps on top of it. */
    public static void goBack(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, SafetySecurityLandingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        activity.finish();
    }

    /**
     * Asks the owner for the vehicle's PIN on the PIN screen, which checks it and answers the
     * fragment's request with it in the "geofence_pin" extra.
     */
    public static void openPinForResult(Fragment fragment, String vin, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireActivity(), PinVerificationActivity.class)
                .putExtra("vin_number", vin)
                .putExtra("key_intent_program_name", "GEOFENCE")
                .putExtra(PinVerificationActivity.EXTRA_RESULT_PIN, "geofence_pin"), requestCode);
    }
}
