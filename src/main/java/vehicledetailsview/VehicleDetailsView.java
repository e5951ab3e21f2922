package vehicledetailsview;

import com.ralvivia.common.module.user.vehicleprofile.view.fragment.VehicleDetailsFragment;

/**
 * The vehicle details step as its presenter sees it.
 */
public class VehicleDetailsView {
    private final VehicleDetailsFragment fragment;

    public VehicleDetailsView(VehicleDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public VehicleDetailsFragment getScreen() {
        return fragment;
    }
}
