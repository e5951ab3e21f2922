package views;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevViewAllFeaturesFragment;

/**
 * The enrolled package's features screen as its presenter sees it.
 */
public class BevViewAllFeaturesView {
    private final BevViewAllFeaturesFragment fragment;

    public BevViewAllFeaturesView(BevViewAllFeaturesFragment fragment) {
        this.fragment = fragment;
    }

    public BevViewAllFeaturesFragment getScreen() {
        return fragment;
    }
}
