/*
 * Drives the step that lists the vehicles still holding an active package. Start collects their
 * VINs from the session and shows them, a selected VIN opens that vehicle's details, and Continue
 * moves on to submitting the deletion. Both navigations go through the fragment's host activity
 * cast to DeleteAccountNavigator.
 */
package deleteaccountpresenter;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.module.user.deleteaccount.view.fragment.PrepareAccountFragment;

import java.util.ArrayList;
import java.util.List;

import base.LifecyclePresenter;
import config.AppConfig;
import deleteaccountcontract.DeleteAccountNavigator;
import session.AppSession;

/**
 * Lists the vehicles whose subscriptions are still active, opens one's details, and goes on to
 * the submit step.
 */
public class PrepareAccountPresenterImpl implements LifecyclePresenter {
    private final PrepareAccountFragment fragment;

    public PrepareAccountPresenterImpl(PrepareAccountFragment fragment) {
        this.fragment = fragment;
    }

    public PrepareAccountFragment getView() {
        return fragment;
    }

    @Override
    public void start() {
        // Reads the session's vehicle list rather than the backend. The list keeps the session's
        // order and leaves out any vehicle with no active package, so it can be empty.
        List<String> vins = new ArrayList<>();
        for (VmVehicleModel vehicle : AppSession.getInstance().getVehicleData().getVehicleModelList()) {
            if (AppConfig.getInstance().hasSubscription(vehicle.getVIN())) {
                vins.add(vehicle.getVIN());
            }
        }
        fragment.showVehicles(vins);
    }

    @Override
    public void stop() {
    }

    public void onVehicleSelected(String vin) {
        ((DeleteAccountNavigator) fragment.requireActivity()).showVehicleDetails(vin);
    }

    public void onContinueClicked() {
        ((DeleteAccountNavigator) fragment.requireActivity()).showSubmitDeleteAccount();
    }
}
