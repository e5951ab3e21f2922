package enrollmentpresenter;

import android.app.Activity;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.EnrollmentRequest;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import javax.net.ssl.SSLHandshakeException;

import app.callbacks.AccountLinkCallback;
import app.callbacks.AccountLinkStatusCallback;
import app.navigation.AppNavigator;
import base.BackendPresenter;
import enrollmentview.SelfEnrollPinView;
import fastsetup.FastSetupNavigator;
import session.AppSession;
import vehicle.StateNameResolver;

/**
 * Activates the vehicle's enrollment on the backend with the PIN, e-mail and ZIP that the enrollment
 * screens kept in the session. A sales record that doesn't match sends the user back to correct it;
 * any other failure shows the activation error.
 */
public class SelfEnrollPinPresenter extends BackendPresenter implements AccountLinkCallback {
    private final SelfEnrollPinView view;
    private final AccountLinkStatusCallback screen;
    private String vin;

    public SelfEnrollPinPresenter(SelfEnrollPinView view) {
        this.view = view;
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    /** Sends the activation of the vehicle; the tag names the enrollment path and is not sent. */
    @Override
    public void activateVehicle(String vin, String tag) {
        this.vin = vin;
        AppSession.Subscription subscription = AppSession.getInstance().getSubscription();
        screen.onRequestSent();
        send(api().enroll("activate", new EnrollmentRequest(vin, subscription.getEmail(), subscription.getZipCode(),
                subscription.getSubscriptionPinNumber())), response -> {
            onRequestAnswered();
            onLinked();
        }, error -> {
            onRequestAnswered();
            ApiError apiError = ApiError.from(error);
            if (apiError == null) {
                updateStatus(vin, error instanceof SSLHandshakeException
                        ? AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION : AppConstants.ErrorCode.OTHER_EXCEPTION);
            } else if (apiError.getRdrStatus() != null) {
                subscription.setRdrStatus(apiError.getRdrStatus());
                onRdrStatus();
            } else {
                notifyError(vin, apiError.getMessage());
            }
        });
    }

    /** The vehicle is enrolled. */
    @Override
    public void onLinked() {
        Activity activity = view.getActivity();
        if (activity != null) {
            FastSetupNavigator.showCompletion(activity);
        }
    }

    /** The backend could not be reached: the activation error, with the reason. */
    @Override
    public void updateStatus(String vin, AppConstants.ErrorCode errorCode) {
        HondaApplication app = HondaApplication.getInstance();
        notifyError(vin, app.getString(errorCode == AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION
                ? R.string.unable_label : R.string.netwok_label));
    }

    @Override
    public void notifyError(String vin, String message) {
        screen.notifyError(vin, message);
    }

    @Override
    public void onRdrStatus() {
        screen.onRdrStatus();
    }

    @Override
    public void onRequestAnswered() {
        screen.onRequestAnswered();
    }

    /** Drops the request in flight. */
    @Override
    public void onDismiss() {
        stop();
    }

    @Override
    public void showMessage(String message) {
        Activity activity = view.getActivity();
        if (activity != null) {
            AppUtils.showAlertDialog(activity, null, message);
        }
    }

    /** Calls support about the failed activation; the dialer takes the number only, not the error. */
    @Override
    public void callSupport(Activity source, String encodedError) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        String number = AppUtils.getSupportNumber(vin, vehicle == null ? null : vehicle.getCountryCoded());
        AppNavigator.dialPhone(source, AppUtils.toDialNumber(number));
    }
}
