/*
 * Gives its caller the e-mail and ZIP check fragment in two forms: as the status callback that the
 * fragment implements, and as the activity that the fragment currently belongs to.
 */
package presenter;

import android.app.Activity;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.VerifyZipAndEmailFragment;

import app.callbacks.NotifyStatusCallback;

/**
 * The e-mail and ZIP check screen as its presenter sees it.
 */
public class VerifyZipPresenter {
    private final VerifyZipAndEmailFragment fragment;

    public VerifyZipPresenter(VerifyZipAndEmailFragment fragment) {
        this.fragment = fragment;
    }

    public NotifyStatusCallback getScreen() {
        return fragment;
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }
}
