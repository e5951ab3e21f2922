/*
 * Wraps the dealer enrollment fragment so that a presenter can reach it as its view interface and
 * reach its host activity.
 */
package claritydelegate;

import android.app.Activity;

import com.ralvivia.common.module.enrollment.claritydealerenrollment.view.fragment.ClarityDealerEnrollmentFragment;

import claritycontract.ClarityDealerEnrollmentView;

/**
 * The dealer enrollment screen as its presenter sees it.
 */
public class ClarityDealerEnrollmentDelegate {
    private final ClarityDealerEnrollmentFragment fragment;

    public ClarityDealerEnrollmentDelegate(ClarityDealerEnrollmentFragment fragment) {
        this.fragment = fragment;
    }

    public ClarityDealerEnrollmentView getScreen() {
        return fragment;
    }

    /**
     * Null while the fragment is not attached, so callers check before using it.
     */
    public Activity getActivity() {
        return fragment.getActivity();
    }
}
