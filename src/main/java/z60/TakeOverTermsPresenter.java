package z60;

import android.app.Activity;

import base.LifecyclePresenter;

/**
 * Opens the terms and accepts them for an authorization code.
 */
public interface TakeOverTermsPresenter extends LifecyclePresenter {
    void openTermsLink(Activity activity, String vin, String countryCode);

    void acceptTerms(Activity activity, String vin);
}
