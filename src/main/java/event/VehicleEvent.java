package event;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

/**
 * Sticky EventBus event naming the vehicle that a support call is about.
 */
public class VehicleEvent {
    private final VmVehicleModel vehicle;

    public VehicleEvent(VmVehicleModel vehicle) {
        this.vehicle = vehicle;
    }
}
