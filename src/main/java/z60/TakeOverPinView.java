package z60;

import mvp.TncView;

/**
 * The takeover PIN steps: entry and re-entry.
 */
public interface TakeOverPinView extends TncView {
    void onPinCheckResult(boolean success, String pinEntered);

    void onPinSetupComplete();

    void setNextEnabled(boolean enable);

    void showNetworkError();

    void showErrorMessage(String errorMessage);
}
