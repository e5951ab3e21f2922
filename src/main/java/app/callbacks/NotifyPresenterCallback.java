package app.callbacks;

import base.LifecyclePresenter;

/**
 * Presenter side of the e-mail and ZIP check: the check, its request sent and answered, a failed check, and the
 * enrollment PIN that follows.
 */
public interface NotifyPresenterCallback extends LifecyclePresenter {
    void openEnrollmentPin(String vin);

    void verifyEmailAndZip(String email, String zip, String vin);

    void onRequestAnswered();

    void onRequestSent();

    void onVerificationFailed();
}
