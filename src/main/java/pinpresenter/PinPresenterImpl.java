/*
 * Checks the re-entered PIN against the first entry and sends it to the backend, to create it or
 * update it. Both requests end in onPinSaved or onPinFailed, which hide progress and pick the
 * dialog the view shows.
 */
package pinpresenter;

import android.app.Activity;
import android.content.Context;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.callbacks.events.ReEnterPinSuccessEvent;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.PinRequest;
import com.ralvivia.common.network.PinResponse;
import com.ralvivia.hondalink.connect.R;

import org.greenrobot.eventbus.EventBus;

import javax.net.ssl.SSLHandshakeException;

import app.navigation.AppNavigator;
import app.tnc.PinErrorMessageHelper;
import base.BackendPresenter;
import pincontract.PinContractView;
import pincontract.PinPresenter;

/**
 * Confirms the new PIN against the first entry and puts it on file for the vehicle, showing the
 * backend's answer.
 */
public class PinPresenterImpl extends BackendPresenter implements PinPresenter {
    /**
     * Below this length a PIN is only format-checked and not compared.
     */
    private static final int PIN_LENGTH = 4;

    private final PinContractView view;
    private final String vin;

    public PinPresenterImpl(PinContractView view, String vin) {
        this.view = view;
        this.vin = vin;
        view.setPresenter(this);
    }

    @Override
    public void validatePinEntry(String pin, String enteredPin) {
        // For example, "12" has length 2, below 4, so only onPinFormatChecked fires; "1234"
        // against "1234" gives a match result of true.
        if (pin == null || pin.length() < PIN_LENGTH) {
            view.onPinFormatChecked(pin);
        } else {
            view.onPinMatchResult(pin.equals(enteredPin), pin);
        }
    }

    @Override
    public void verifyPins(String pin, String enteredPin) {
        // A null PIN counts as a mismatch rather than throwing.
        view.onPinVerified(pin != null && pin.equals(enteredPin), pin);
    }

    @Override
    public void createPin(String pin, String vin) {
        // This uses the VIN passed in, while updatePin uses the VIN given at construction.
        send(api().createPin(new PinRequest(vin, pin)), this::onPinSaved, this::onPinFailed);
    }

    @Override
    public void updatePin(String pin) {
        send(api().updatePin(new PinRequest(vin, pin)), this::onPinSaved, this::onPinFailed);
    }

    @Override
    public void callSupport(Activity activity, String dialNumber) {
        AppNavigator.dialPhone(activity, dialNumber);
    }

    private void onPinSaved(PinResponse response) {
        Context context = HondaApplication.getInstance();
        view.hideProgress();
        // Posted as sticky, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new ReEnterPinSuccessEvent());
        if (response.isVehicleSynced()) {
            view.showSuccessDialog(context.getString(R.string.pin_success_title), context.getString(R.string.pin_success_msg));
        } else {
            // A saved PIN on a vehicle that did not sync gets the sync-failure title and an empty
            // message.
            view.onSyncFailure(context.getString(R.string.my23_dealer_network_error_alert_title), "");
        }
    }

    private void onPinFailed(Throwable throwable) {
        Context context = HondaApplication.getInstance();
        view.hideProgress();
        ApiError error = ApiError.from(throwable);
        // When no ApiError can be read from the throwable, only an SSL handshake failure gets its
        // own generic code.
        if (error == null) {
            view.showGenericError(throwable instanceof SSLHandshakeException
                    ? AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION : AppConstants.ErrorCode.OTHER_EXCEPTION);
            return;
        }
        String code = error.getErrorCode();
        String title = context.getString(R.string.pin_failed_title);
        // These two codes get a retry dialog with a PIN-specific message, the next code gets an
        // error dialog tagged with the "Create PIN" page, and every other code gets a cancelable
        // error.
        if ("102009".equals(code) || "102011".equals(code)) {
            view.showRetryDialog(title, PinErrorMessageHelper.getInstance().getPinErrorMessage(context, code));
        } else if ("100066".equals(code)) {
            view.showErrorDialog(title, PinErrorMessageHelper.getInstance().getErrorMessage(context, code), "Create PIN");
        } else {
            view.showCancelableError(title, PinErrorMessageHelper.getInstance().getErrorMessage(context, code));
        }
    }
}
