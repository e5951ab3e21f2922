package deleteaccountcontract;

/**
 * The host of the account deletion steps.
 */
public interface DeleteAccountNavigator {
    void showPrepareAccount();

    void showSubmitDeleteAccount();

    void showVehicleDetails(String vin);

    void showProgressBar();

    void hideProgressBar();
}
