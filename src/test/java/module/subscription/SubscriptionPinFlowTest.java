/*
 * Runs the subscription PIN screens against the in-process backend of BackendTest, which is reset
 * before each test. Each screen gets the same three extras from extras. openPin starts the PIN
 * screen and idles so its start-up requests have answered. submit then types a PIN and taps Next.
 * Each test reads the result from the backend's subscription status, the screen's views, the
 * latest dialog, or the next started intent.
 */
package module.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.common.module.updatepin.createpin.view.activity.CreatePinActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import module.subscription.pinverification.view.activity.PinVerificationActivity;
import module.subscription.termsandconditions.view.activity.SubscriptionTermsAndConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPinFlowTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000001";   // PIN 2580; REMOTE active, SECURITY inactive

    /**
     * These are the three extras the terms and PIN screens read; the key names are used exactly as
     * written.
     */
    private static Intent extras(Class<? extends Activity> screen, String status, String program) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("vin_number", VIN)
                .putExtra("key_intent_opt_aubscription_status", status)
                .putExtra("key_intent_program_name", program);
    }

    private PinVerificationActivity openPin(String status, String program) {
        PinVerificationActivity activity = Robolectric.buildActivity(PinVerificationActivity.class,
                extras(PinVerificationActivity.class, status, program)).setup().get();
        idle();
        return activity;
    }

    private static void submit(PinVerificationActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pinView)).setText(pin);
        idle();
        // Next must be enabled once the PIN is typed, so a PIN the screen rejects makes this
        // assert fail, not the click.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_next).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_next);
        idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Needs a dialog, and it must still be showing; the message is read from the standard
        // message view of an alert.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void termsLeadToThePinWithTheSameExtras() {
        SubscriptionTermsAndConditionsActivity terms = Robolectric.buildActivity(SubscriptionTermsAndConditionsActivity.class,
                extras(SubscriptionTermsAndConditionsActivity.class, "INACTIVE", "SECURITY")).setup().get();
        idle();
        assertEquals("Safety and Security Terms", ((TextView) terms.findViewById(R.id.tv_terms_title)).getText().toString());

        terms.findViewById(R.id.btn_accept).performClick();

        // This takes the started intent off the list; the extras are checked to show that the
        // terms screen passes on its own.
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(PinVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SECURITY", next.getStringExtra("key_intent_program_name"));
        assertEquals(VIN, next.getStringExtra("vin_number"));
    }

    @Test
    public void thePinOnFileChangesTheSubscription() {
        PinVerificationActivity activity = openPin("INACTIVE", "SECURITY");
        submit(activity, "2580");

        // The backend status shows that the request reached it and switched SECURITY on.
        assertEquals("ACTIVE", backend.subscriptionStatus(VIN, "SECURITY"));
        assertEquals(activity.getString(R.string.start_new_pin_label), dialogText());
    }

    @Test
    public void aWrongPinShowsTheMismatch() {
        PinVerificationActivity activity = openPin("ACTIVE", "REMOTE");
        submit(activity, "1357");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_pinMisMatchText).getVisibility());
        // The field is cleared after a mismatch, and the backend status stays unchanged.
        assertEquals("", ((TextView) activity.findViewById(R.id.pinView)).getText().toString());
        assertEquals("ACTIVE", backend.subscriptionStatus(VIN, "REMOTE"));
    }

    @Test
    public void anOptInThatIsNotAllowedShowsItsAlert() {
        PinVerificationActivity activity = openPin("INACTIVE", "REMOTE");   // REMOTE is already active
        submit(activity, "2580");

        assertEquals(activity.getString(R.string.optin_optout_not_allowed_msg), dialogText());
    }

    @Test
    public void withoutANetworkTheUnableAlertShows() {
        PinVerificationActivity activity = openPin("INACTIVE", "SECURITY");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the screen has started, so its start-up requests still
        // answered; the unchanged status shows that the submit did not change the subscription.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(activity, "2580");

        assertEquals(activity.getString(R.string.netwok_label), dialogText());
        assertEquals("INACTIVE", backend.subscriptionStatus(VIN, "SECURITY"));
    }

    @Test
    public void forgotPinOpensThePinUpdateForTheVehicle() {
        PinVerificationActivity activity = openPin("ACTIVE", "REMOTE");
        activity.findViewById(R.id.tv_forgot_pin).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("UpdatePIN", next.getStringExtra("pagecalltype"));
        assertEquals(VIN, next.getStringExtra("VIN"));
        // Only checks that the origin extra is non-empty, not what it holds.
        assertFalse(next.getStringExtra("pagecallfrom").isEmpty());
    }
}
