package pinpresentermodule;

import android.app.Activity;
import android.content.Intent;

import pinmodule.PinVerificationModule;

/**
 * The PIN screen asked for the PIN of a remote command: the entered PIN goes back to the screen
 * that asked, under the extra that it named, and the command's backend checks it.
 */
public class RemoteCommandPinPresenter extends PinVerificationPresenterModule {
    /** The extra that names the result extra of the PIN. */
    public static final String EXTRA_RESULT_KEY = "key_intent_pin_result";

    private final Activity activity;

    public RemoteCommandPinPresenter(PinVerificationModule module, Activity activity) {
        super(module);
        this.activity = activity;
    }

    @Override
    public void updatePin(String vin, String pin, String command, String action) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(activity.getIntent().getStringExtra(EXTRA_RESULT_KEY), pin));
        activity.finish();
    }
}
