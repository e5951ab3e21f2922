package terms;

import android.app.Activity;
import android.content.Intent;

import module.subscription.termsandconditions.view.activity.SubscriptionTermsAndConditionsActivity;

/**
 * Opens the terms of the remote services that an enrollment activates, for the given vehicle or
 * the screen's (its "VIN" extra).
 */
public final class TermsNavigator {
    private static final String PROGRAM = "REMOTE";

    private TermsNavigator() {
    }

    public static void openTerms(Activity activity) {
        openTerms(activity, activity.getIntent().getStringExtra("VIN"));
    }

    public static void openTerms(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, SubscriptionTermsAndConditionsActivity.class)
                .putExtra("vin_number", vin)
                .putExtra("key_intent_program_name", PROGRAM));
    }
}
