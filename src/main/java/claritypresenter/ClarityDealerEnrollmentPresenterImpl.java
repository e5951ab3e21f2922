package claritypresenter;

import android.app.Activity;

import com.ralvivia.common.network.EnrollmentRequest;

import base.BackendPresenter;
import claritycontract.ClarityDealerEnrollmentPresenter;
import claritycontract.ClarityDealerEnrollmentView;
import claritydelegate.ClarityDealerEnrollmentDelegate;

/**
 * Sends the owner's answer to the dealer's enrollment to the backend. An accepted enrollment is
 * complete, unless the vehicle's software must be updated first (OTA status "N"), which fails it;
 * a declined one closes the screen.
 */
public class ClarityDealerEnrollmentPresenterImpl extends BackendPresenter implements ClarityDealerEnrollmentPresenter {
    private final ClarityDealerEnrollmentDelegate delegate;
    private final ClarityDealerEnrollmentView view;

    public ClarityDealerEnrollmentPresenterImpl(ClarityDealerEnrollmentDelegate delegate) {
        this.delegate = delegate;
        this.view = delegate.getScreen();
        view.setPresenter(this);
    }

    @Override
    public void acceptEnrollment(String vin) {
        view.showProgress();
        send(api().enroll("dealer-accept", new EnrollmentRequest(vin)), response -> {
            if ("N".equals(response.getOtaStatus())) {
                view.onRequestFailed();
            } else {
                view.onRequestCompleted();
            }
        }, error -> view.onRequestFailed());
    }

    @Override
    public void declineEnrollment(String vin) {
        view.showProgress();
        send(api().enroll("decline", new EnrollmentRequest(vin)), response -> {
            view.hideProgress();
            Activity activity = delegate.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }, error -> view.onRequestFailed());
    }
}
