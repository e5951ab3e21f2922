package presenters;

import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.utils.AppUtils;

import base.BackendPresenter;
import io.reactivex.functions.Consumer;
import session.AppSession;

/**
 * Loads a vehicle's status and last position from the backend into the session, where the charge
 * screens read them.
 */
public class VehicleStatusLoader extends BackendPresenter {

    /** Keeps the vehicle's status in the session as the charge screens' vehicle. */
    public static void keep(String vin, VmRemoteDashBoardResponse status) {
        AppSession.getInstance().getVinStatus().setStatus(vin, status);
    }

    /** Loads where the vehicle last reported itself into the session. */
    public void loadLocation(String vin, Runnable onLoaded, Consumer<Throwable> onFailure) {
        send(api().getVehicleLocation(vin), found -> {
            AppSession.getInstance().getVehicleData().setVmFindMyCar(found);
            onLoaded.run();
        }, error -> {
            AppUtils.logException(new Exception(error));
            onFailure.accept(error);
        });
    }

    public void load(String vin, Runnable onLoaded, Consumer<Throwable> onFailure) {
        send(api().getVehicleStatus(vin), status -> {
            keep(vin, status);
            onLoaded.run();
        }, error -> {
            AppUtils.logException(new Exception(error));
            onFailure.accept(error);
        });
    }
}
