package app.callbacks;

import mvp.TncView;

/**
 * View side of notifications: numbered start and stop hooks plus refresh.
 */
public interface NotifyStatusCallback extends TncView {
    void onStart3();

    void onStop3();

    void onRefresh();
}
