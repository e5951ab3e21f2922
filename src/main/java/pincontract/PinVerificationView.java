package pincontract;

/**
 * The PIN entry that confirms a subscription change.
 */
public interface PinVerificationView {
    void setPresenter(PinVerificationPresenter presenter);

    void onPinUpdateSuccess();

    void onPinError(String errorMsg, String errorCode);

    void onGenericError();

    void showProgress();

    void hideProgress();
}
