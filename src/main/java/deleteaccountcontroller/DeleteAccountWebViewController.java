/*
 * Wires the deletion web form step: the constructor gives the presenter to the fragment that the
 * presenter wraps.
 */
package deleteaccountcontroller;

import deleteaccountpresenter.DeleteAccountWebViewPresenterImpl;

/**
 * Gives the step its presenter.
 */
public class DeleteAccountWebViewController {

    public DeleteAccountWebViewController(DeleteAccountWebViewPresenterImpl presenter) {
        presenter.getView().setPresenter(presenter);
    }
}
