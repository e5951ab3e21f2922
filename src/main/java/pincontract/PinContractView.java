/*
 * Callbacks the PIN presenter uses for the confirm step: validation results, progress, and dialogs
 * chosen by the backend's answer.
 */
package pincontract;

import com.ralvivia.common.constants.AppConstants;

import mvp.TncView;

/**
 * The step that confirms the new PIN and sends it, with the backend's answers.
 */
public interface PinContractView extends TncView {
    void onPinMatchResult(boolean success, String pin);

    /**
     * Called while the PIN is null or shorter than four characters, before any match is judged.
     */
    void onPinFormatChecked(String pin);

    void onPinRulesUpdated(String pin);

    void onPinVerified(boolean success, String pin);

    void showProgress();

    void hideProgress();

    void hideKeyboard();

    void showSuccessDialog(String titleMsg, String successMsg);

    void showRetryDialog(String titleMsg, String errorMsg);

    void showCancelableError(String titleMsg, String errorMsg);

    void showErrorDialog(String titleMsg, String errorMsg, String pageName);

    void showGenericError(AppConstants.ErrorCode errorCode);

    /**
     * Called when the PIN was saved but the vehicle did not sync; the message passed in is empty.
     */
    void onSyncFailure(String headerText, String errorMsg);
}
