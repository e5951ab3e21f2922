/*
 * Wraps the ZIP entry fragment so its presenter sees it only as a service status callback, on
 * which the presenter registers itself.
 */
package enrollmentview;

import com.ralvivia.common.module.enrollment.selfenrollment.view.fragment.SelfEnrollEnterZipFragment;

import app.callbacks.ServiceStatusCallback;

/**
 * The ZIP entry screen as its presenter sees it.
 */
public class SelfEnrollZipView {
    private final SelfEnrollEnterZipFragment fragment;

    public SelfEnrollZipView(SelfEnrollEnterZipFragment fragment) {
        this.fragment = fragment;
    }

    public ServiceStatusCallback getScreen() {
        return fragment;
    }
}
