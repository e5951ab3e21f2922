package p10;

import com.ralvivia.common.module.dtcu.enrollment.utility.CustomerPreferenceCallback;

/**
 * A screen that shows the alerts of AlertDialogManager: it hears the preference changes that the
 * alert makes and is left when the owner is done with it.
 */
public interface ErrorListener extends CustomerPreferenceCallback {
    void navigateBackWithError();

    void showErrorDialog();
}
