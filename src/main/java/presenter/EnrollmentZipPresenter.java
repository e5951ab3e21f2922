package presenter;

import com.ralvivia.common.module.dtcu.enrollment.dealernew.interactor.DealerEnrollmentInteractor;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.view.fragment.NewDealerEnrollmentZipFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;

import base.LifecyclePresenter;

/**
 * The dealer enrollment's postal-code step: a ZIP or postal code goes to the backend with the
 * dealer's link, and the screen shows the enrollment done or the backend's reason why not.
 */
public class EnrollmentZipPresenter implements LifecyclePresenter {
    private final NewDealerEnrollmentZipFragment screen;
    private DealerEnrollmentInteractor interactor;

    public EnrollmentZipPresenter(NewDealerEnrollmentZipFragment screen) {
        this.screen = screen;
        screen.setPresenter(this);
    }

    public void setInteractor(DealerEnrollmentInteractor interactor) {
        this.interactor = interactor;
    }

    /** A US ZIP code or a Canadian postal code. */
    public boolean isValidCode(String code) {
        return AppUtils.isValidZipCode(code) || AppUtils.isValidPostalCode(code);
    }

    public void submit(String vin, String token, String code) {
        screen.showProgress(true);
        interactor.enroll(vin, token, AppUtils.normalizePostalCode(code));
    }

    public void onEnrolled() {
        screen.showProgress(false);
        screen.showEnrolled();
    }

    public void onEnrollmentFailed(Throwable error) {
        screen.showProgress(false);
        screen.showError(ApiError.messageOf(error, screen.requireContext()));
    }

    @Override
    public void start() {
        interactor.start();
    }

    @Override
    public void stop() {
        interactor.stop();
    }
}
