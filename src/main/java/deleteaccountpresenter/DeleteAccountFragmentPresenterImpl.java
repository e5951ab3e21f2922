/*
 * Picks the step after the deletion information. On Continue it shows the host's progress bar,
 * fetches the account's vehicles through the backend and hides the bar on either outcome. It then
 * sends the fragment to the prepare step when any vehicle still has an active package, or to the
 * submit step otherwise. A failed fetch shows the default error alert and leaves the fragment
 * where it is.
 */
package deleteaccountpresenter;

import android.app.Activity;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.module.user.deleteaccount.view.fragment.DeleteAccountFragment;
import com.ralvivia.common.utils.AppUtils;

import java.util.List;

import base.BackendPresenter;
import config.AppConfig;
import deleteaccountcontract.DeleteAccountFragmentView;
import deleteaccountcontract.DeleteAccountNavigator;
import deleteaccountcontract.DeleteAccountPresenter;

/**
 * Reads the account's vehicles from the backend: with a subscription still active, the account
 * is prepared first; otherwise the deletion is submitted straight away.
 */
public class DeleteAccountFragmentPresenterImpl extends BackendPresenter implements DeleteAccountPresenter {
    private final DeleteAccountFragment fragment;

    public DeleteAccountFragmentPresenterImpl(DeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    public DeleteAccountFragmentView getView() {
        return fragment;
    }

    @Override
    public void onContinueClicked() {
        Activity activity = fragment.requireActivity();
        // The host activity must implement DeleteAccountNavigator; any other activity makes this
        // cast throw ClassCastException.
        DeleteAccountNavigator navigator = (DeleteAccountNavigator) activity;
        navigator.showProgressBar();
        send(api().getVehicles(), vehicles -> {
            navigator.hideProgressBar();
            if (hasActiveSubscription(vehicles)) {
                fragment.goToPrepareAccount();
            } else {
                fragment.goToSubmitDelete();
            }
        }, error -> {
            navigator.hideProgressBar();
            AppUtils.showAlertDialog(activity, null, AppUtils.getDefaultErrorMessage(activity));
        });
    }

    private static boolean hasActiveSubscription(List<VmVehicleModel> vehicles) {
        // Only the VINs of the fetched list are read, and each vehicle's packages come through
        // AppConfig by VIN. The first active package ends the search; an empty list gives false.
        for (VmVehicleModel vehicle : vehicles) {
            if (AppConfig.getInstance().hasSubscription(vehicle.getVIN())) {
                return true;
            }
        }
        return false;
    }
}
