/*
 * Setting the home location takes two calls. locateVehicle opens the PIN screen for a result; once
 * the caller has built a command request with the PIN, submitPinRequest sends it. A position with
 * both coordinates is then saved as the home charge location, and the status it answers is kept in
 * the session. Each outcome clears the session's remote-command flag through done before the view
 * hears of it.
 */
package presenters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvivia.common.app.datamanager.model.VmFindMyCar;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import base.BackendPresenter;
import command.CommandRequest;
import contract.SetLocationPresenter;
import contract.SetLocationView;
import module.subscription.pinverification.view.activity.PinVerificationActivity;
import session.AppSession;

/**
 * Asks for the PIN on the PIN screen, locates the vehicle with it, and makes the position that the
 * vehicle answers its home charge location.
 */
public class SetLocationPresenterImpl extends BackendPresenter implements SetLocationPresenter {
    /** The extra under which the PIN screen hands back the locate command's PIN. */
    public static final String PIN_EXTRA = "cigfindmycarpin";

    private final SetLocationView view;

    public SetLocationPresenterImpl(SetLocationView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /** fromDashboard: where the request came from; the PIN is asked either way. */
    @Override
    public void locateVehicle(Activity activity, int requestCode, String command, String vin, boolean fromDashboard) {
        // Without a network nothing opens, and the alert gets an empty message.
        if (!AppUtils.isNetworkAvailable()) {
            view.showNoNetworkAlert("");
            return;
        }
        // PIN_EXTRA is passed as the value of the PIN screen's result-key extra, naming where that
        // screen puts the PIN. requestCode identifies that result to the activity.
        activity.startActivityForResult(new Intent(activity, PinVerificationActivity.class)
                .putExtra("vin_number", vin)
                .putExtra("key_intent_program_name", command)
                .putExtra(PinVerificationActivity.EXTRA_RESULT_PIN, PIN_EXTRA), requestCode);
    }

    @Override
    public void submitPinRequest(CommandRequest request) {
        send(api().sendCommand(request), position -> onLocated(request.getVin(), position), this::onFailure);
    }

    private void onLocated(String vin, VmFindMyCar position) {
        // TextUtils.isEmpty is true for null or empty text, so a missing coordinate is shown as
        // the vehicle moving and nothing is saved.
        if (TextUtils.isEmpty(position.getLatitude()) || TextUtils.isEmpty(position.getLongitude())) {
            done();
            view.onError("find_my_car_vehicle_moving", AppConstants.ErrorCode.OTHER_EXCEPTION, "");
            return;
        }
        Map<String, Object> home = new HashMap<>();
        home.put("vin", vin);
        home.put("latitude", Double.parseDouble(position.getLatitude()));
        home.put("longitude", Double.parseDouble(position.getLongitude()));
        send(api().changeCharging("home", home), status -> {
            VehicleStatusLoader.keep(vin, status);
            done();
            view.onLocationSetSuccess();
        }, error -> {
            AppUtils.logException(new Exception(error));
            done();
            view.onLocationSetFailure();
        });
    }

    /** The 10-minute rule's code is the screen's key for it; other errors show their message. */
    private void onFailure(Throwable error) {
        done();
        ApiError answer = ApiError.from(error);
        // No parsed error gives an empty key. The code in the check is passed as both key and
        // code, and any other error passes its message as the key.
        if (answer == null) {
            view.onError("", AppConstants.ErrorCode.OTHER_EXCEPTION, "");
        } else if ("0001-01-2026".equals(answer.getErrorCode())) {
            view.onError(answer.getErrorCode(), AppConstants.ErrorCode.OTHER_EXCEPTION, answer.getErrorCode());
        } else {
            view.onError(answer.getMessage(), AppConstants.ErrorCode.OTHER_EXCEPTION, answer.getErrorCode());
        }
    }

    private static void done() {
        AppSession.getInstance().getSessionState().setRemoteCommandExecuting(false);
    }

    @Override
    public void openLockedSupport(Activity activity, String link) {
        // Opens the link in whichever app handles viewing it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
