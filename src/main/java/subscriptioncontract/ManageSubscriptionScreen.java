package subscriptioncontract;

import mvp.TncView;

/**
 * The subscription status screen: progress, an error code ("N": the vehicle's software needs an
 * update) and the news that the vehicle got enrolled.
 */
public interface ManageSubscriptionScreen extends TncView {
    void showError(String errorCode);

    void onVehicleEnrolled();

    void showProgressDialog();

    void hideProgressDialog();
}
