/*
 * Sends the account deletion request when the user confirms, with the host activity's progress bar
 * up while it is out. On success the fragment shows that the account is deleted; on failure an
 * alert shows the backend's message.
 */
package deleteaccountpresenter;

import android.app.Activity;

import com.ralvivia.common.module.user.deleteaccount.view.fragment.SubmitDeleteAccountFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;

import base.BackendPresenter;
import deleteaccountcontract.DeleteAccountNavigator;

/**
 * Marks the account for deletion on the backend.
 */
public class SubmitDeleteAccountPresenterImpl extends BackendPresenter {
    private final SubmitDeleteAccountFragment fragment;

    public SubmitDeleteAccountPresenterImpl(SubmitDeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    public SubmitDeleteAccountFragment getView() {
        return fragment;
    }

    public void onDeleteClicked() {
        Activity activity = fragment.requireActivity();
        // The host activity must implement DeleteAccountNavigator. Any other host fails here with
        // a ClassCastException before the request is sent.
        DeleteAccountNavigator navigator = (DeleteAccountNavigator) activity;
        navigator.showProgressBar();
        send(api().deleteAccount(), response -> {
            navigator.hideProgressBar();
            fragment.showAccountDeleted();
        }, error -> {
            navigator.hideProgressBar();
            AppUtils.showAlertDialog(activity, null, ApiError.messageOf(error, activity));
        });
    }
}
