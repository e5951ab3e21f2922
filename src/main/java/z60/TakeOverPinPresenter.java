package z60;

import base.LifecyclePresenter;

/**
 * Compares the two PIN entries and puts the PIN on file with the takeover's authorization.
 */
public interface TakeOverPinPresenter extends LifecyclePresenter {
    void matchPins(String reenteredPin, String originalPin);

    void savePin(String pin, String vin, String authCode);
}
