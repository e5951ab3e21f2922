package app.callbacks;

import base.LifecyclePresenter;

/**
 * Presenter side of notifications: availability, results, close, start and refresh.
 */
public interface NotifyPresenterCallback extends LifecyclePresenter {
    void onAvailable(String value);

    void onResult(String eventName, String payload, String message);

    void onClose();

    void onStart();

    void onRefresh();
}
