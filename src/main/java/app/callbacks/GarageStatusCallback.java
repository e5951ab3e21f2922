package app.callbacks;

import mvp.TncView;

/**
 * View side of the garage screen: an error key plus showing and hiding the progress dialog.
 */
public interface GarageStatusCallback extends TncView {
    void showError(String key);

    void hideProgressDialog();

    void showProgressDialog();
}
