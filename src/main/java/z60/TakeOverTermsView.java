package z60;

import mvp.TncView;

/**
 * The takeover terms step.
 */
public interface TakeOverTermsView extends TncView {
    void showErrorMessage(String errorMessage);

    void showNetworkError();
}
