package deleteaccountcontract;

import base.LifecyclePresenter;

/**
 * Decides the step after the deletion information.
 */
public interface DeleteAccountPresenter extends LifecyclePresenter {
    void onContinueClicked();
}
