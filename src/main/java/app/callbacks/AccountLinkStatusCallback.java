package app.callbacks;

import mvp.TncView;

/**
 * View side of account linking: errors as key/value strings, plus a request sent and answered, and the RDR status.
 */
public interface AccountLinkStatusCallback extends TncView {
    void notifyError(String key, String value);

    void onRequestAnswered();

    void onRequestSent();

    void onRdrStatus();
}
