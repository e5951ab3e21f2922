package claritycontract;

import base.LifecyclePresenter;

/**
 * Accepts or declines the enrollment that the dealer set up for the vehicle.
 */
public interface ClarityDealerEnrollmentPresenter extends LifecyclePresenter {
    void acceptEnrollment(String vin);

    void declineEnrollment(String vin);
}
