package helper;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.hondalink.connect.R;

/**
 * Features that the app turns on per vehicle, and the titles it shows for the backend's
 * subscription packages.
 */
public final class FeatureToggles {

    private FeatureToggles() {
    }

    /**
     * Recording where a vehicle's enrollment started: on (the resource feature_enrollment_source)
     * for a vehicle with a VIN.
     */
    public static boolean isEnabled(String vin) {
        return !TextUtils.isEmpty(vin)
                && HondaApplication.getInstance().getResources().getBoolean(R.bool.feature_enrollment_source);
    }

    /** The title of the package with this name; an unknown name is shown as it is. */
    public static String getPackageTitle(String packageName) {
        if ("REMOTE".equals(packageName)) {
            return HondaApplication.getInstance().getString(R.string.package_title_remote);
        }
        if ("SECURITY".equals(packageName)) {
            return HondaApplication.getInstance().getString(R.string.package_title_security);
        }
        return packageName;
    }
}
