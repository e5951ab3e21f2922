package pincontract;

import android.app.Activity;

import base.LifecyclePresenter;

/**
 * Changes a subscription once the vehicle's PIN confirms it.
 */
public interface PinVerificationPresenter extends LifecyclePresenter {
    /** Opts the vehicle in or out of the program; action is "optIn" or "optOut". */
    void updatePin(String vin, String pin, String program, String action);

    void onPinUpdateSuccess();

    void onForgotPinClicked(Activity activity);
}
