/*
 * The constructor registers this presenter with the screen. Each backend call goes through
 * BackendPresenter's send, which takes a success callback and an error callback. When a call ends,
 * the presenter shows progress, reloads the account's vehicles into AppSession, and looks up the
 * vehicle named by the hosting activity's "VIN" extra to decide what the screen shows. The
 * software update sends an "ota" enrollment for that same VIN, then shows an alert if it succeeds
 * or the default error dialog if it fails.
 */
package subscriptionpresenter;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.SXMWebViewActivity;
import com.ralvivia.common.network.EnrollmentRequest;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import app.navigation.AppNavigator;
import base.BackendPresenter;
import subscriptioncontract.ManageSubscriptionPresenter;
import subscriptioncontract.ManageSubscriptionScreen;
import subscriptionview.ManageSubscriptionView;
import session.AppSession;
import terms.TermsNavigator;
import vehicle.StateNameResolver;

/**
 * Subscription status: opens the management page, calls the agent, and when the call ends reads
 * the account's vehicles again to tell whether the agent enrolled the vehicle, or whether its
 * software needs an update first.
 */
public class ManageSubscriptionPresenterImpl extends BackendPresenter implements ManageSubscriptionPresenter {
    private final ManageSubscriptionView view;
    private final ManageSubscriptionScreen screen;

    public ManageSubscriptionPresenterImpl(ManageSubscriptionView view) {
        this.view = view;
        this.screen = view.getScreen();
        // The screen gets its presenter here, so it is wired as soon as this presenter is
        // constructed.
        screen.setPresenter(this);
    }

    @Override
    public void openManageSubscription(String vin) {
        Activity activity = view.getActivity();
        activity.startActivity(new Intent(activity, SXMWebViewActivity.class).putExtra("VIN", vin));
    }

    /** Dials the agent; the call's end comes back through onCallEnded. */
    @Override
    public void callAgent(Activity activity, String phoneNumber) {
        AppNavigator.dialPhone(activity, AppUtils.toDialNumber(phoneNumber));
    }

    @Override
    public void onCallEnded() {
        screen.showProgressDialog();
        // If the read fails, the progress is hidden and showError is called with a null code,
        // which is distinct from the "N" update code.
        send(api().getVehicles(), this::onVehiclesRead, error -> {
            screen.hideProgressDialog();
            screen.showError(null);
        });
    }

    private void onVehiclesRead(List<VmVehicleModel> vehicles) {
        screen.hideProgressDialog();
        // The fresh list replaces the session's list, so AppSession's dashboard data (its first
        // vehicle) reflects the state after the call.
        AppSession.getInstance().getVehicleData().setVehicleModelList(vehicles);
        Activity activity = view.getActivity();
        // Nothing more is shown if the fragment has no activity or no vehicle matches the "VIN"
        // extra; the progress is already hidden at that point.
        VmVehicleModel vehicle = activity == null ? null : StateNameResolver.getVehicleByVin(activity.getIntent().getStringExtra("VIN"));
        if (vehicle == null) {
            return;
        }
        // Cases: if enrollment is no longer required, the enrolled news is shown. If it is still
        // required and the software is not current, the "N" error is shown. If it is still
        // required and the software is current, nothing is shown.
        if (!StateNameResolver.requiresEnrollment(vehicle)) {
            screen.onVehicleEnrolled();
        } else if (!vehicle.isSoftwareCurrent()) {
            screen.showError("N");
        }
    }

    @Override
    public void showErrorDialog(Activity activity, String vin) {
        // Shows the default error message with no title, in the given activity.
        AppUtils.showAlertDialog(activity, null, AppUtils.getDefaultErrorMessage(activity));
    }

    /** Asks the vehicle to install its software update. */
    @Override
    public void startOtaUpdate(Activity activity) {
        // Reads the VIN from the same "VIN" intent extra that onVehiclesRead uses.
        String vehicleVin = activity.getIntent().getStringExtra("VIN");
        send(api().enroll("ota", new EnrollmentRequest(vehicleVin)),
                response -> AppUtils.showAlertDialog(activity, activity.getString(R.string.ota_update_title),
                        activity.getString(R.string.ota_update_started)),
                error -> showErrorDialog(activity, vehicleVin));
    }

    @Override
    public void openSubscriptionInfo(Activity activity) {
        // The one-argument overload also takes the VIN from the activity's "VIN" extra.
        TermsNavigator.openTerms(activity);
    }
}
