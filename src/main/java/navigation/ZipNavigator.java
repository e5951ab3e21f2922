package navigation;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.VerifyZipAndEmailActivity;

/**
 * From the ZIP entry to the check of the e-mail and ZIP.
 */
public final class ZipNavigator {

    private ZipNavigator() {
    }

    public static void openVerifyZip(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, VerifyZipAndEmailActivity.class).putExtra("VIN", vin));
    }
}
