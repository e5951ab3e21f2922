/*
 * Wraps the enrollment fragment, giving its presenter the fragment as a garage status callback and
 * its host activity for alerts.
 */
package enrollmentview;

import android.app.Activity;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentFragment;

import app.callbacks.GarageStatusCallback;

/**
 * The subscription status screen as its presenter sees it.
 */
public class SelfEnrollmentView {
    private final SelfEnrollmentFragment fragment;

    public SelfEnrollmentView(SelfEnrollmentFragment fragment) {
        this.fragment = fragment;
    }

    public GarageStatusCallback getScreen() {
        return fragment;
    }

    /**
     * Null while the fragment is detached; the presenter then skips its failure alert.
     */
    public Activity getActivity() {
        return fragment.getActivity();
    }
}
