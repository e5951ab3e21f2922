package agent;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.hondalink.connect.R;

import vehicle.StateNameResolver;

/**
 * The phone number of the agents who enroll a vehicle whose subscriptions another provider runs.
 */
public final class AgentPhoneProvider {

    private AgentPhoneProvider() {
    }

    /** The agents of the vehicle's country: Canada for "CA", the US otherwise. */
    public static String getAgentPhone(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        boolean canada = vehicle != null && "CA".equalsIgnoreCase(vehicle.getCountryCoded());
        return HondaApplication.getInstance().getString(canada ? R.string.agent_number_ca : R.string.agent_number_us);
    }
}
