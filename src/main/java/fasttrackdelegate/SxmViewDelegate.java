package fasttrackdelegate;

import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment.SXMWebViewFragment;

/**
 * The subscription web page as its presenter sees it.
 */
public class SxmViewDelegate {
    private final SXMWebViewFragment fragment;

    public SxmViewDelegate(SXMWebViewFragment fragment) {
        this.fragment = fragment;
    }

    public SXMWebViewFragment getScreen() {
        return fragment;
    }
}
