package z60;

import base.LifecyclePresenter;

/**
 * Ends the takeover with the vehicle in the account.
 */
public interface TakeOverVerificationCompletePresenter extends LifecyclePresenter {
    void continueWithVin(String vin);
}
