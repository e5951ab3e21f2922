package app.callbacks;

import mvp.TncView;

/**
 * View side of account linking: errors as key/value strings, plus cancel, timeout and retry.
 */
public interface AccountLinkStatusCallback extends TncView {
    void notifyError(String key, String value);

    void onCancel();

    void onTimeout();

    void onRetry();
}
