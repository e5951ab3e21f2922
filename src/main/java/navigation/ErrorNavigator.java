package navigation;

import android.app.Activity;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

/**
 * The end of an enrollment that could not be activated: the dealer completes it.
 */
public final class ErrorNavigator {

    private ErrorNavigator() {
    }

    /** Tells the user to see the dealer, then closes the screen. */
    public static void openDealerError(Activity activity) {
        AppUtils.showAlertDialogWithListener(activity, activity.getString(R.string.dealer_error_title),
                activity.getString(R.string.dealer_error_message), (dialog, which) -> activity.finish());
    }
}
