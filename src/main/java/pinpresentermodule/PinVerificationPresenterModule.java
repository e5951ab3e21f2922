package pinpresentermodule;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.updatepin.createpin.view.activity.CreatePinActivity;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.SubscriptionChangeRequest;

import base.BackendPresenter;
import pincontract.PinVerificationPresenter;
import pincontract.PinVerificationView;
import pinmodule.PinVerificationModule;
import session.AppSession;

/**
 * Sends a subscription opt-in or opt-out with the PIN that confirms it, and opens the PIN update
 * for a forgotten PIN.
 */
public class PinVerificationPresenterModule extends BackendPresenter implements PinVerificationPresenter {
    protected final PinVerificationView view;

    public PinVerificationPresenterModule(PinVerificationModule module) {
        this.view = module.getView();
        view.setPresenter(this);
    }

    @Override
    public void updatePin(String vin, String pin, String program, String action) {
        view.showProgress();
        send(api().changeSubscription(new SubscriptionChangeRequest(vin, pin, program, action)), response -> {
            view.hideProgress();
            view.onPinUpdateSuccess();
        }, this::onChangeFailed);
    }

    /** A refused PIN shows the backend's error; no answer at all, the generic one. */
    protected void onChangeFailed(Throwable throwable) {
        ApiError error = ApiError.from(throwable);
        if (error == null) {
            view.hideProgress();
            view.onGenericError();
        } else {
            view.onPinError(error.getMessage(), error.getErrorCode());
        }
    }

    @Override
    public void onPinUpdateSuccess() {
        view.onPinUpdateSuccess();
    }

    /**
     * Opens the PIN update for the vehicle that the screen left in the session; Back from there
     * returns here.
     */
    @Override
    public void onForgotPinClicked(Activity activity) {
        AppSession.UserSession userSession = AppSession.getInstance().getUserSession();
        Intent intent = new Intent(activity, CreatePinActivity.class);
        intent.putExtra("pagecalltype", "UpdatePIN");
        intent.putExtra("VIN", userSession.getVinForSecurityPinUpdate());
        if (userSession.isSecurityPinUpdateFromManageFeatures()) {
            intent.putExtra("pagecallfrom", "Online Store Manage Features");
        }
        activity.startActivity(intent);
    }
}
