/*
 * Lifecycle-bound presenter contract for the garage screen: errors by key, accepting or declining
 * enrollment for a VIN, ZIP entry, request progress and back navigation.
 */
package app.callbacks;

import android.app.Activity;

import base.LifecyclePresenter;

public interface GarageCallback extends LifecyclePresenter {
    void showError(String key);
    void acceptEnrollment(String vin);

    void openZipEntry(Activity source, String vin);

    void declineEnrollment(Activity source, String vin);

    void onRequestSent();

    void onRequestAnswered();

    void onBack(Activity activity);
}
