package app.callbacks;

import mvp.TncView;

/**
 * View side of notifications: a request sent and answered, plus refresh.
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

    void onRefresh();
}
