package enrollmentpresenter;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollEnterZipActivity;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.EnrollmentRequest;
import com.ralvivia.common.network.EnrollmentResponse;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import app.callbacks.GarageCallback;
import app.callbacks.GarageStatusCallback;
import base.BackendPresenter;
import enrollmentview.SelfEnrollmentView;
import io.reactivex.functions.Consumer;

/**
 * Accepts or declines the vehicle's enrollment on the backend. An accepted enrollment goes on to the
 * ZIP entry, unless the vehicle's software must be updated first (OTA status "N").
 */
public class SelfEnrollmentPresenter extends BackendPresenter implements GarageCallback {
    private final SelfEnrollmentView view;
    private final GarageStatusCallback screen;

    public SelfEnrollmentPresenter(SelfEnrollmentView view) {
        this.view = view;
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    /** Accept: the answer's OTA status goes to the screen. */
    @Override
    public void acceptEnrollment(String vin) {
        send("accept", vin, response -> showError(response.getOtaStatus()));
    }

    /** Decline: the screen closes once the user has read the result. */
    @Override
    public void declineEnrollment(Activity source, String vin) {
        send("decline", vin, response -> AppUtils.showAlertDialogWithListener(source,
                source.getString(R.string.enrollment_declined_title), source.getString(R.string.enrollment_declined_message),
                (dialog, which) -> source.finish()));
    }

    @Override
    public void showError(String otaStatus) {
        screen.showError(otaStatus);
    }

    /** The enrollment goes on to the ZIP entry. */
    @Override
    public void openZipEntry(Activity source, String vin) {
        source.startActivity(new Intent(source, SelfEnrollEnterZipActivity.class).putExtra("VIN", vin));
    }

    /** A request is out. */
    @Override
    public void onRequestSent() {
        screen.showProgressDialog();
    }

    /** A request has its answer. */
    @Override
    public void onRequestAnswered() {
        screen.hideProgressDialog();
    }

    @Override
    public void onBack(Activity activity) {
        activity.finish();
    }

    private void send(String step, String vin, Consumer<EnrollmentResponse> onAnswer) {
        onRequestSent();
        send(api().enroll(step, new EnrollmentRequest(vin)), response -> {
            onRequestAnswered();
            onAnswer.accept(response);
        }, error -> {
            onRequestAnswered();
            Activity activity = view.getActivity();
            if (activity != null) {
                AppUtils.showAlertDialog(activity, activity.getString(R.string.enrollment_failed_title),
                        ApiError.messageOf(error, activity));
            }
        });
    }
}
