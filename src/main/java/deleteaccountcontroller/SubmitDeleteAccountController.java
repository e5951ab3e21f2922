/*
 * Wires the submit step: the constructor gives the presenter to the view that the presenter
 * returns.
 */
package deleteaccountcontroller;

import deleteaccountpresenter.SubmitDeleteAccountPresenterImpl;

/**
 * Gives the step its presenter.
 */
public class SubmitDeleteAccountController {

    public SubmitDeleteAccountController(SubmitDeleteAccountPresenterImpl presenter) {
        presenter.getView().setPresenter(presenter);
    }
}
