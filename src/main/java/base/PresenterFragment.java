package base;

import androidx.fragment.app.Fragment;

import mvp.TncView;

/**
 * A screen whose presenter (of type P) attaches itself, and which starts that presenter when it
 * shows and stops it when it goes.
 */
public abstract class PresenterFragment<P extends LifecyclePresenter> extends Fragment implements TncView {
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    public void setPresenter(Object presenter) {
        this.presenter = (P) presenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }
}
