package navigation;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollEnterZipActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.VerifyZipAndEmailActivity;

/**
 * Where an activation goes when the vehicle's sales record (RDR) doesn't back it: with no record,
 * back to the ZIP entry; with a record that the e-mail or ZIP doesn't match, back to their check.
 */
public final class RdrNavigator {

    private RdrNavigator() {
    }

    public static void openNewRdr(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, SelfEnrollEnterZipActivity.class).putExtra("VIN", vin));
    }

    public static void openExistingRdr(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, VerifyZipAndEmailActivity.class).putExtra("VIN", vin));
    }
}
