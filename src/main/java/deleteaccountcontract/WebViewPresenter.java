package deleteaccountcontract;

import base.LifecyclePresenter;

/**
 * Hears of each page that the deletion request form loads.
 */
public interface WebViewPresenter extends LifecyclePresenter {
    void onPageLoaded(String url);
}
