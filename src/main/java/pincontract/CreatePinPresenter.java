package pincontract;

import android.app.Activity;

import base.LifecyclePresenter;

/**
 * Takes the new PIN on to the step that confirms it.
 */
public interface CreatePinPresenter extends LifecyclePresenter {
    void createPin(Activity activity, String pin, String pageCallType, String vin);
}
