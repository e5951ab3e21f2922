package views;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevFeatureDetailFragment;

/**
 * The package detail screen as its presenter sees it.
 */
public class BevFeatureDetailView {
    private final BevFeatureDetailFragment fragment;

    public BevFeatureDetailView(BevFeatureDetailFragment fragment) {
        this.fragment = fragment;
    }

    public BevFeatureDetailFragment getScreen() {
        return fragment;
    }
}
