package enrollmentpresenter;

import app.callbacks.ServiceListener;
import enrollmentview.SelfEnrollZipView;

/**
 * Presenter of the ZIP entry: the screen keeps the ZIP in the session and moves on by itself, and
 * the backend checks it on the next screen, so there is nothing to start or stop.
 */
public class SelfEnrollZipPresenter implements ServiceListener {

    public SelfEnrollZipPresenter(SelfEnrollZipView view) {
        view.getScreen().setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
