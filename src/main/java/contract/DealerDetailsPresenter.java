/*
 * Declares what a dealer's details card asks of its presenter: sending the dealer to the vehicle,
 * the send-to-car and connect guides, directions, website, calls, service booking, the favourite
 * flag, the address and place text, and the way back. Calls that open another screen take the
 * Activity, and the VIN where the vehicle matters.
 */
package contract;

import android.app.Activity;

import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;

import base.LifecyclePresenter;

/**
 * What a dealer's details card asks of its presenter.
 */
public interface DealerDetailsPresenter extends LifecyclePresenter {
    void sendToCar(VmPOusModel dealer);

    void openSendToCarGuide(Activity activity, String vin);

    void openConnectToCarGuide(Activity activity, String vin);

    void openDirections(Activity activity, VmPOusModel dealer);

    void openWebsite(Activity activity, VmPOusModel dealer);

    void callDealer(Activity activity, VmPOusModel dealer);

    void scheduleService(Activity activity, VmPOusModel dealer, String vin);

    void toggleFavourite(VmPOusModel dealer);

    boolean isFavourite(VmPOusModel dealer);

    String getAddress(VmPOusModel dealer);

    String getPlaceText(VmPOusModel dealer, Activity activity);

    void navigateBack(Activity activity, String vin);

    void navigateBackToMap();
}
