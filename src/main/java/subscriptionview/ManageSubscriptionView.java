/*
 * Wraps the fragment so the presenter can reach both its screen interface and its host activity.
 * getActivity returns null while the fragment is not attached, and callers check for that case.
 */
package subscriptionview;

import android.app.Activity;

import com.ralvivia.common.module.enrollment.managesubscription.view.fragment.ManageSubscriptionFragment;

import subscriptioncontract.ManageSubscriptionScreen;

/**
 * The subscription status screen as its presenter sees it.
 */
public class ManageSubscriptionView {
    private final ManageSubscriptionFragment fragment;

    public ManageSubscriptionView(ManageSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    public ManageSubscriptionScreen getScreen() {
        return fragment;
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }
}
