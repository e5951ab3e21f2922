package views;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.VehicleDataSharingFragment;

/**
 * The data-sharing consent screen as its presenter sees it.
 */
public class VehicleDataSharingView {
    private final VehicleDataSharingFragment fragment;

    public VehicleDataSharingView(VehicleDataSharingFragment fragment) {
        this.fragment = fragment;
    }

    public VehicleDataSharingFragment getScreen() {
        return fragment;
    }
}
