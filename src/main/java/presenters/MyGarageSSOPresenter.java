package presenters;

import android.net.Uri;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.MyGarageSSOWebViewFragment;

import base.LifecyclePresenter;
import views.MyGarageSSOView;

/**
 * Loads the backend's subscription page for the screen's vehicle when the screen first shows
 * (coming back to it keeps the page where the owner left it).
 */
public class MyGarageSSOPresenter implements LifecyclePresenter {
    private final MyGarageSSOWebViewFragment screen;
    private boolean started;

    public MyGarageSSOPresenter(MyGarageSSOView view) {
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        Uri.Builder page = Uri.parse(HondaApplication.getInstance().getApiBaseUrl()).buildUpon()
                .appendEncodedPath("subscriptions/manage");
        if (screen.getVin() != null) {
            page.appendQueryParameter("vin", screen.getVin());
        }
        screen.loadPage(page.build().toString());
    }

    @Override
    public void stop() {
    }
}
