package toggles;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.hondalink.connect.R;

/**
 * Features that the app turns on per vehicle.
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
}
