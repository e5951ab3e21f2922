/*
 * Builds the subscription management address from the API base URL, with the vehicle's VIN as a
 * query parameter, and has the web fragment load it on each start; stop does nothing.
 */
package fasttrackpresenter;

import android.net.Uri;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment.SXMWebViewFragment;

import base.LifecyclePresenter;
import fasttrackdelegate.SxmViewDelegate;

/**
 * Loads the backend's subscription management page for the vehicle when the page shows.
 */
public class SxmPresenterImpl implements LifecyclePresenter {
    private final SXMWebViewFragment screen;

    public SxmPresenterImpl(SxmViewDelegate delegate) {
        this.screen = delegate.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        // A base URL ending in /api becomes .../api/subscriptions/manage?vin=<VIN>, with the path
        // appended as given and the VIN percent-encoded.
        screen.loadPage(Uri.parse(HondaApplication.getInstance().getApiBaseUrl()).buildUpon()
                .appendEncodedPath("subscriptions/manage")
                .appendQueryParameter("vin", screen.getVin())
                .build().toString());
    }

    @Override
    public void stop() {
    }
}
