/*
 * Wires the prepare step: the constructor gives the presenter to the fragment that the presenter
 * wraps.
 */
package deleteaccountcontroller;

import deleteaccountpresenter.PrepareAccountPresenterImpl;

/**
 * Gives the step its presenter.
 */
public class PrepareAccountController {

    public PrepareAccountController(PrepareAccountPresenterImpl presenter) {
        presenter.getView().setPresenter(presenter);
    }
}
