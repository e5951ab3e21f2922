/*
 * Watches the address of the garage feedback page and records an analytics event when the address
 * shows that the request was submitted; start and stop do nothing.
 */
package presenter;

import com.ralvivia.common.module.gdo.myqsetting.view.fragment.GDOSubmitFeedbackWebViewFragment;

import analytics.AnalyticsTracker;
import feedback.FeedbackPresenter;
import feedback.FeedbackView;

/**
 * Reports feedback that the garage form says was submitted to the analytics stand-in.
 */
public class GDOSubmitPresenter implements FeedbackPresenter {
    private final GDOSubmitFeedbackWebViewFragment fragment;

    public GDOSubmitPresenter(GDOSubmitFeedbackWebViewFragment fragment) {
        this.fragment = fragment;
    }

    public FeedbackView getView() {
        return fragment;
    }

    @Override
    public void onUrlChanged(String url) {
        // A plain substring check, so the marker counts anywhere in the URL, and every matching
        // change records the event again.
        if (url.contains("requeststatus=submitted")) {
            AnalyticsTracker.getInstance().trackEvent("garage feedback submitted", "Connected Garage - Feedback");
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
