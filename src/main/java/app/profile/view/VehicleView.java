/*
 * TncView contract with show and hide loading, enabling and dialog controls.
 */
package app.profile.view;

import base.TncView;

public interface VehicleView extends TncView {
    void hideLoading();

    void showLoading();

    void setEnabled(boolean enabled);

    void showDialog();
}
