/*
 * Sends a preconditioning command number for the VIN through the charging endpoint, keeps the
 * status it answers in the session, and shows the active or inactive state from that status. The
 * view shows progress, and the host hides it on either outcome.
 */
package presenters;

import android.os.Looper;

import com.ralvivia.common.network.ApiError;

import java.util.HashMap;
import java.util.Map;

import base.BackendPresenter;
import contract.DcFastChargeHost;
import contract.DcFastChargePresenter;
import contract.DcFastChargeView;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Starts or stops the vehicle's battery preconditioning and shows the state that it answers with.
 */
public class DcFastChargePresenterImpl extends BackendPresenter implements DcFastChargePresenter {
    private final DcFastChargeView view;
    private final DcFastChargeHost host;
    private final String vin;

    public DcFastChargePresenterImpl(DcFastChargeView view, DcFastChargeHost host, String vin) {
        this.view = view;
        this.host = host;
        this.vin = vin;
        view.setPresenter(this);
    }

    @Override
    public void sendBatteryConditioningCommand(int command) {
        Map<String, Object> change = new HashMap<>();
        change.put("vin", vin);
        change.put("command", command);
        view.showProgress();
        // handled from the main thread's queue: the screen marks the command as sent after asking
        send(api().changeCharging("preconditioning", change).observeOn(AndroidSchedulers.from(Looper.getMainLooper())), status -> {
            VehicleStatusLoader.keep(vin, status);
            host.hideLoading();
            // Compared ignoring case; any other value, or null, shows the inactive state.
            if ("ACTIVE".equalsIgnoreCase(status.getVmBevHighVoltageBatteryPreconditioningStatus().getValue())) {
                view.showActiveState();
            } else {
                view.showInactiveState();
            }
        }, error -> {
            ApiError answer = ApiError.from(error);
            host.hideLoading();
            // The command goes back with the message so the screen knows which one failed. No
            // parsed error, or no message, gives an empty text.
            view.onCommandResult(answer == null || answer.getMessage() == null ? "" : answer.getMessage(), command);
        });
    }
}
