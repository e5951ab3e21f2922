package pinpresentermodule;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import pinmodule.PinVerificationModule;

/**
 * The PIN screen for a screen that needs the owner's PIN (e.g. to save a geofence): the backend
 * checks the PIN, and a right one goes back to the screen that asked, in the named result extra.
 */
public class PinResultPresenter extends PinVerificationPresenterModule {
    private final Activity activity;
    private final String resultExtra;

    public PinResultPresenter(PinVerificationModule module, Activity activity, String resultExtra) {
        super(module);
        this.activity = activity;
        this.resultExtra = resultExtra;
    }

    @Override
    public void updatePin(String vin, String pin, String program, String action) {
        Map<String, String> check = new HashMap<>();
        check.put("vin", vin);
        check.put("pin", pin);
        view.showProgress();
        send(api().verifyPin(check), answer -> {
            view.hideProgress();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(resultExtra, pin));
            activity.finish();
        }, this::onChangeFailed);
    }
}
