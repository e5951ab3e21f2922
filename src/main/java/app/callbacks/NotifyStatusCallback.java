package app.callbacks;

import mvp.TncView;

/**
 * View side of the e-mail and ZIP check: a request sent and answered, plus a failed check.
 */
public interface NotifyStatusCallback extends TncView {
    /** A request has its answer: the progress goes. */
    default void onRequestAnswered() {
        hideProgress();
    }

    /** A request is out: the progress shows. */
    default void onRequestSent() {
        showProgress();
    }

    void onVerificationFailed();
}
