/*
 * Fills the vehicle details screen from the vehicles the session holds. The constructor binds
 * itself to the fragment that the view wraps, and start looks up that fragment's VIN and shows the
 * matching vehicle.
 */
package vehicledetailspresenter;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.module.user.vehicleprofile.view.fragment.VehicleDetailsFragment;

import base.LifecyclePresenter;
import vehicle.StateNameResolver;
import vehicledetailsview.VehicleDetailsView;

/**
 * Shows the details of the account's vehicle that the step is for.
 */
public class VehicleDetailsPresenter implements LifecyclePresenter {
    private final VehicleDetailsFragment screen;

    public VehicleDetailsPresenter(VehicleDetailsView view) {
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        // When the session has no vehicle with this VIN, nothing is shown and the screen keeps
        // whatever it already had.
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(screen.getVin());
        if (vehicle != null) {
            screen.showVehicle(vehicle);
        }
    }

    @Override
    public void stop() {
    }
}
