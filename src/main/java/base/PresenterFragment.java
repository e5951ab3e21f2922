package base;

import androidx.fragment.app.Fragment;

import mvp.TncView;

/**
 * A screen whose presenter attaches itself, and which starts that presenter when it shows and
 * stops it when it goes.
 */
public abstract class PresenterFragment extends Fragment implements TncView {
    private LifecyclePresenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (LifecyclePresenter) presenter;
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
