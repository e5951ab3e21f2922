package app.callbacks;

import android.app.Activity;

import base.LifecyclePresenter;

/**
 * Activity-taking methods get the activity passed in, so implementers need not hold one.
 */
public interface GarageCallback extends LifecyclePresenter {
    void showError(String key);
    void showWarning(String message);

    void openSettings(Activity source, String accountId);

    void openPermission(Activity source, String key);

    void onStart();

    void onStop();

    void onBack(Activity activity);
}
