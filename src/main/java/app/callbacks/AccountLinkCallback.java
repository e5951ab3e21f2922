/*
 * Lifecycle-bound presenter contract for account linking: support calls, key/value errors,
 * messages, vehicle activation, status updates carrying an error code, link completion and
 * dismissal.
 */
package app.callbacks;

import android.app.Activity;

import com.ralvivia.common.constants.AppConstants;

import base.LifecyclePresenter;

public interface AccountLinkCallback extends LifecyclePresenter {
    void callSupport(Activity source, String encodedError);

    void notifyError(String key, String value);

    void onLinked();

    void showMessage(String message);

    void onRequestAnswered();

    void activateVehicle(String vin, String tag);

    void onRdrStatus();

    void updateStatus(String value, AppConstants.ErrorCode errorCode);

    void onDismiss();
}
