package feedback;

import base.LifecyclePresenter;

/**
 * Hears of each page that the garage feedback form loads.
 */
public interface FeedbackPresenter extends LifecyclePresenter {
    void onUrlChanged(String url);
}
