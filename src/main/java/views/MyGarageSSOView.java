package views;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.MyGarageSSOWebViewFragment;

/**
 * The subscription store's web page screen as its presenter sees it.
 */
public class MyGarageSSOView {
    private final MyGarageSSOWebViewFragment fragment;

    public MyGarageSSOView(MyGarageSSOWebViewFragment fragment) {
        this.fragment = fragment;
    }

    public MyGarageSSOWebViewFragment getScreen() {
        return fragment;
    }
}
