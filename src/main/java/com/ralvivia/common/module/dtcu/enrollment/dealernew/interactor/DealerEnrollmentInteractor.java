package com.ralvivia.common.module.dtcu.enrollment.dealernew.interactor;

import com.ralvivia.common.network.EnrollmentRequest;

import base.BackendPresenter;
import presenter.EnrollmentZipPresenter;

/**
 * The backend side of the dealer enrollment's postal-code step: sends the postal code with the
 * dealer's link token and tells the presenter the outcome.
 */
public class DealerEnrollmentInteractor extends BackendPresenter {
    private final EnrollmentZipPresenter presenter;

    public DealerEnrollmentInteractor(EnrollmentZipPresenter presenter) {
        this.presenter = presenter;
        presenter.setInteractor(this);
    }

    public void enroll(String vin, String token, String postalCode) {
        send(api().enroll("dealer", new EnrollmentRequest(vin, null, postalCode, null).withToken(token)),
                answer -> presenter.onEnrolled(), presenter::onEnrollmentFailed);
    }
}
