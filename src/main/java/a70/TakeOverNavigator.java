package a70;

/**
 * The host of the ownership takeover steps.
 */
public interface TakeOverNavigator {
    /** Back to the first step, the terms. */
    void startAuthorization();

    /** The PIN was entered once: on to its re-entry. */
    void onPinCreated(String pin, String vin, String authCode);

    /** The PIN is on file: on to the verification complete step. */
    void finishPinSetup();
}
