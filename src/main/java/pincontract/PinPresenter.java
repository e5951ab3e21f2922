package pincontract;

import android.app.Activity;

import base.LifecyclePresenter;

/**
 * Confirms the new PIN and puts it on file.
 */
public interface PinPresenter extends LifecyclePresenter {
    /** Compares the PIN as typed so far with the first entry. */
    void validatePinEntry(String pin, String enteredPin);

    /** Checks the confirmed PIN against the first entry before it is sent. */
    void verifyPins(String pin, String enteredPin);

    void createPin(String pin, String vin);

    void updatePin(String pin);

    void callSupport(Activity activity, String dialNumber);
}
