package views;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevViewAllFeaturesUnenrolledFragment;

/**
 * The unenrolled package's features screen as its presenter sees it.
 */
public class BevViewAllFeaturesUnenrolledView {
    private final BevViewAllFeaturesUnenrolledFragment fragment;

    public BevViewAllFeaturesUnenrolledView(BevViewAllFeaturesUnenrolledFragment fragment) {
        this.fragment = fragment;
    }

    public BevViewAllFeaturesUnenrolledFragment getScreen() {
        return fragment;
    }
}
