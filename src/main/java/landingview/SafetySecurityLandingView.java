package landingview;

import com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.fragment.SafetySecurityLandingFragment;

/**
 * The safety and security landing as its presenter sees it.
 */
public class SafetySecurityLandingView {
    private final SafetySecurityLandingFragment fragment;

    public SafetySecurityLandingView(SafetySecurityLandingFragment fragment) {
        this.fragment = fragment;
    }

    public SafetySecurityLandingFragment getScreen() {
        return fragment;
    }
}
