package pinpresentermodule;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.updatepin.createpin.view.activity.CreatePinActivity;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.SubscriptionChangeRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import pincontract.PinVerificationPresenter;
import pincontract.PinVerificationView;
import pinmodule.PinVerificationModule;
import session.AppSession;

/**
 * Sends a subscription opt-in or opt-out with the PIN that confirms it, and opens the PIN update
 * for a forgotten PIN.
 */
public class PinVerificationPresenterModule implements PinVerificationPresenter {
    private final PinVerificationView view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public PinVerificationPresenterModule(PinVerificationModule module) {
        this.view = module.getView();
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        requests.clear();
    }

    @Override
    public void updatePin(String vin, String pin, String program, String action) {
        view.showProgress();
        requests.add(HondaApplication.getInstance().getApiService()
                .changeSubscription(new SubscriptionChangeRequest(vin, pin, program, action))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.hideProgress();
                    view.onPinUpdateSuccess();
                }, this::onChangeFailed));
    }

    private void onChangeFailed(Throwable throwable) {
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
