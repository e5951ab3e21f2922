package binder;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentPinActivity;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.EnrollmentRequest;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import app.callbacks.NotifyPresenterCallback;
import app.callbacks.NotifyStatusCallback;
import base.BackendPresenter;
import presenter.VerifyZipPresenter;
import session.AppSession;

/**
 * Checks the owner's e-mail and ZIP against the vehicle's sales record on the backend: a match keeps
 * both in the session and goes on to the enrollment PIN; a mismatch shows the failed check.
 */
public class ZipPresenterBinder extends BackendPresenter implements NotifyPresenterCallback {
    private final VerifyZipPresenter view;
    private final NotifyStatusCallback screen;

    public ZipPresenterBinder(VerifyZipPresenter view) {
        this.view = view;
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    /** Sends the check of the e-mail and ZIP for the VIN. */
    @Override
    public void verifyEmailAndZip(String email, String zip, String vin) {
        onRequestSent();
        send(api().enroll("verify", new EnrollmentRequest(vin, email, zip, null)), response -> {
            onRequestAnswered();
            AppSession.getInstance().getSubscription().setEmail(email);
            AppSession.getInstance().getSubscription().setZipCode(zip);
            openEnrollmentPin(vin);
        }, error -> {
            onRequestAnswered();
            ApiError apiError = ApiError.from(error);
            Activity activity = view.getActivity();
            if (apiError != null && apiError.getRdrStatus() != null) {
                onVerificationFailed();
            } else if (activity != null) {
                AppUtils.showAlertDialog(activity, activity.getString(R.string.verification_failed_title),
                        ApiError.messageOf(error, activity));
            }
        });
    }

    /** The check passed: the enrollment PIN for the VIN. */
    @Override
    public void openEnrollmentPin(String vin) {
        Activity activity = view.getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, SelfEnrollmentPinActivity.class).putExtra("VIN", vin));
        }
    }

    /** A request is out. */
    @Override
    public void onRequestSent() {
        screen.onRequestSent();
    }

    /** A request has its answer. */
    @Override
    public void onRequestAnswered() {
        screen.onRequestAnswered();
    }

    /** The e-mail or ZIP doesn't match the sales record. */
    @Override
    public void onVerificationFailed() {
        screen.onVerificationFailed();
    }
}
