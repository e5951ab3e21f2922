package tncupdate;

import android.app.Activity;

import terms.TermsNavigator;

/**
 * From the updated-terms notice to the updated terms of the vehicle's remote services.
 */
public final class TncUpdateNavigator {

    private TncUpdateNavigator() {
    }

    /**
     * Opens the terms for the vehicle in place of the notice; the terms are read per vehicle, so
     * the region only names where the vehicle is.
     */
    public static void open(Activity notice, String region, String vin) {
        TermsNavigator.openTerms(notice, vin);
        notice.finish();
    }
}
