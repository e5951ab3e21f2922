/*
 * start reads the consent for the screen's VIN, or shows an error without asking when there is no
 * VIN. saveConsent sends the new value and shows whatever consent the backend answers with.
 */
package presenters;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.VehicleDataSharingFragment;
import com.ralvivia.common.network.DataSharingConsent;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.BackendPresenter;
import views.VehicleDataSharingView;

/**
 * Reads the vehicle's data-sharing consent from the backend when its screen shows, and saves the
 * owner's change there; a failed save puts the switch back to the consent on file.
 */
public class VehicleDataSharingPresenter extends BackendPresenter {
    private final VehicleDataSharingFragment screen;
    /**
     * The consent the backend last answered with; false until the first answer.
     */
    private boolean consentOnFile;

    public VehicleDataSharingPresenter(VehicleDataSharingView view) {
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        String vin = screen.getVin();
        if (vin == null) {
            screen.showError(screen.getString(R.string.data_sharing_no_vehicle));
            return;
        }
        send(api().getDataSharingConsent(vin), this::onConsent, this::onFailure);
    }

    public void saveConsent(boolean consent) {
        send(api().saveDataSharingConsent(new DataSharingConsent(screen.getVin(), consent)), this::onConsent,
                error -> {
                    // Puts the switch back to the last answered consent before the error shows.
                    // E.g. with true on file, a failed save of false shows true again.
                    screen.showConsent(consentOnFile);
                    onFailure(error);
                });
    }

    private void onConsent(DataSharingConsent answer) {
        consentOnFile = answer.isConsent();
        screen.showConsent(consentOnFile);
    }

    private void onFailure(Throwable error) {
        AppUtils.logException(new Exception(error));
        screen.showError(screen.getString(R.string.data_sharing_unavailable));
    }
}
