/*
 * Wraps the PIN fragment so its presenter sees it only as a status callback, plus its host
 * activity.
 */
package enrollmentview;

import android.app.Activity;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollmentPinFragment;

import app.callbacks.AccountLinkStatusCallback;

/**
 * The enrollment PIN screen as its presenter sees it.
 */
public class SelfEnrollPinView {
    private final SelfEnrollmentPinFragment fragment;

    public SelfEnrollPinView(SelfEnrollmentPinFragment fragment) {
        this.fragment = fragment;
    }

    public AccountLinkStatusCallback getScreen() {
        return fragment;
    }

    /**
     * Null while the fragment is detached, so callers check it before use.
     */
    public Activity getActivity() {
        return fragment.getActivity();
    }
}
