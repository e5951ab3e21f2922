package app.callbacks;

import mvp.TncView;

/**
 * View side of the garage screen: an error key plus the numbered start and stop hooks.
 */
public interface GarageStatusCallback extends TncView {
    void showError(String key);

    void onStart2();

    void onStop2();
}
