/*
 * Screen contract that adds enabling, loading and dialog controls to TncView.
 */
package app.profile.view;

import base.TncView;

public interface ProgressView extends TncView {
    void setEnabled(boolean enabled);

    void hideLoading();

    void showDialog();
}
