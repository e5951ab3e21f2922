package binder;

import presenter.GDOSubmitPresenter;

/**
 * Gives the garage feedback form its presenter.
 */
public class GDOSubmitViewBinder {

    public GDOSubmitViewBinder(GDOSubmitPresenter presenter) {
        presenter.getView().setPresenter(presenter);
    }
}
