package presenters;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.ManageFeatureFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import base.BackendPresenter;
import views.ManageFeatureView;

/**
 * Loads the account's vehicles from the backend when its screen shows and lists the features of
 * the screen's vehicle; an unknown vehicle or a failed request is shown as an error.
 */
public class ManageFeaturePresenter extends BackendPresenter {
    private final ManageFeatureFragment screen;

    public ManageFeaturePresenter(ManageFeatureView view) {
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        send(api().getVehicles(), this::onVehicles, error -> {
            AppUtils.logException(new Exception(error));
            screen.showError(screen.getString(R.string.manage_features_unavailable));
        });
    }

    private void onVehicles(List<VmVehicleModel> vehicles) {
        for (VmVehicleModel vehicle : vehicles) {
            if (vehicle.getVIN().equals(screen.getVin())) {
                screen.showFeatures(vehicle.getPackages());
                return;
            }
        }
        screen.showError(screen.getString(R.string.manage_features_unavailable));
    }
}
