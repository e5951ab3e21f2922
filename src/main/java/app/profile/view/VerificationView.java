/*
 * LifecyclePresenter contract for a verification screen that shows a status for a VIN or offers a
 * retry.
 */
package app.profile.view;

import base.LifecyclePresenter;

public interface VerificationView extends LifecyclePresenter {
    void showLoading();

    void hideLoading();

    void setEnabled(boolean enabled);

    void showDialog();

    void showResult(String status, String vin);

    void showRetry();
}
