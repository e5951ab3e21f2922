/*
 * The actions of the subscription status screen: the management page, dialling an agent and
 * reacting when the call ends, a software update, the terms, and an error dialog.
 */
package subscriptioncontract;

import android.app.Activity;

import base.LifecyclePresenter;

/**
 * What the subscription status screen asks of its presenter.
 */
public interface ManageSubscriptionPresenter extends LifecyclePresenter {
    void onCallEnded();

    void showErrorDialog(Activity activity, String vin);

    void startOtaUpdate(Activity activity);

    void openManageSubscription(String vin);

    void callAgent(Activity activity, String phoneNumber);

    void openSubscriptionInfo(Activity activity);
}
