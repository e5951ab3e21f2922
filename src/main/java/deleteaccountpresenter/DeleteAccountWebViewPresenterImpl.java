/*
 * Watches the pages that the deletion request form loads. When a URL carries
 * requeststatus=submitted, it records an account deletion request event through AnalyticsTracker.
 * Start and stop do nothing.
 */
package deleteaccountpresenter;

import com.ralvivia.common.module.user.deleteaccount.view.fragment.DeleteAccountWebViewFragment;

import analytics.AnalyticsTracker;
import deleteaccountcontract.WebViewPresenter;
import deleteaccountcontract.WebViewView;

/**
 * Reports a deletion request that the form says was submitted to the analytics stand-in.
 */
public class DeleteAccountWebViewPresenterImpl implements WebViewPresenter {
    private final DeleteAccountWebViewFragment fragment;

    public DeleteAccountWebViewPresenterImpl(DeleteAccountWebViewFragment fragment) {
        this.fragment = fragment;
    }

    public WebViewView getView() {
        return fragment;
    }

    @Override
    public void onPageLoaded(String url) {
        // This is a plain substring test, so the marker counts anywhere in the URL, and each page
        // load that carries it records one more event.
        if (url.contains("requeststatus=submitted")) {
            AnalyticsTracker.getInstance().trackEvent("account deletion requested", "Delete Account - Request Form");
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
