package views;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.ManageFeatureFragment;

/**
 * The manage-features screen as its presenter sees it.
 */
public class ManageFeatureView {
    private final ManageFeatureFragment fragment;

    public ManageFeatureView(ManageFeatureFragment fragment) {
        this.fragment = fragment;
    }

    public ManageFeatureFragment getScreen() {
        return fragment;
    }
}
