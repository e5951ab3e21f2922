/*
 * Callbacks of a dealer's details card: loading, the favourite flag and its failure, a lost host,
 * a send-to-car reset and errors.
 */
package contract;

import mvp.TncView;

/**
 * A dealer's details card on the map.
 */
public interface DealerDetailsView extends TncView {
    void onLoadingChanged(boolean isLoading);

    void setFavouriteState(boolean isFavourite);

    void onHostNotFound();

    void onFavouriteFailed();

    void onSendToCarReset();

    void showError(String title, String message);

    String getStringRes(int resId);
}
