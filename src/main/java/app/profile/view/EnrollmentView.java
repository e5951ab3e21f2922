/*
 * Screen contract for enrollment outcomes that also takes LifecyclePresenter's members, with
 * separate empty, failure and retry states.
 */
package app.profile.view;

import base.LifecyclePresenter;

public interface EnrollmentView extends LifecyclePresenter {

    void showEmpty();

    void showFailure(String message);

    void hideLoading();

    void setEnabled(boolean enabled);

    void showDialog();

    void showRetry();

    void showMessage(String message);
}
