package claritycontract;

import mvp.TncView;

/**
 * The dealer enrollment screen: progress, and the end of an accept or decline request.
 */
public interface ClarityDealerEnrollmentView extends TncView {
    void onRequestCompleted();

    void onRequestFailed();
}
