package z60;

import mvp.TncView;

/**
 * The takeover's verification complete step.
 */
public interface TakeOverVerificationCompleteView extends TncView {
    void showNetworkError();
}
