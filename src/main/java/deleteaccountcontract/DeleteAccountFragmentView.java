package deleteaccountcontract;

import mvp.TncView;

/**
 * The deletion information step: where Continue leads.
 */
public interface DeleteAccountFragmentView extends TncView {
    void goToPrepareAccount();

    void goToSubmitDelete();
}
