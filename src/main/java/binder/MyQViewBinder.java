package binder;

import presenter.MyQPresenter;

/**
 * Gives a connected-garage screen its presenter.
 */
public class MyQViewBinder {

    public MyQViewBinder(MyQPresenter presenter) {
        presenter.getView().setPresenter(presenter);
    }
}
