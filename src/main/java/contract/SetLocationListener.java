package contract;

/**
 * The activity that holds the set-home-location screen.
 */
public interface SetLocationListener {
    void onLocationSetSuccess();

    void onLocationSetFailure();

    void showProgress();

    void hideProgress();
}
