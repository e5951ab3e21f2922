/*
 * Wires the deletion information step: the constructor gives the presenter to the fragment that
 * the presenter wraps.
 */
package deleteaccountcontroller;

import deleteaccountpresenter.DeleteAccountFragmentPresenterImpl;

/**
 * Gives the step its presenter.
 */
public class DeleteAccountFragmentController {

    public DeleteAccountFragmentController(DeleteAccountFragmentPresenterImpl presenter) {
        presenter.getView().setPresenter(presenter);
    }
}
