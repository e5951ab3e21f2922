package app.callbacks;

import mvp.TncView;

/**
 * View side of notifications: numbered start and stop hooks plus refresh.
 */
public interface NotifyStatusCallback extends TncView {
    /** A request has its answer: the progress goes. */
    default void onStart3() {
        hideProgress();
    }

    /** A request is out: the progress shows. */
    default void onStop3() {
        showProgress();
    }

    void onRefresh();
}
