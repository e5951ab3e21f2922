package vehiclelocate;

/**
 * The vehicle locate screen as its presenter sees it.
 */
public interface VehicleLocateView {
    void setPresenter(Object presenter);

    void showDealerNetworkError();

    void registerNetworkReceiver();

    void unregisterNetworkReceiver();
}
