/*
 * Drives the PIN create and update screen against the backend shared through BackendTest. The
 * "pagecalltype" extra picks the mode ("Enrollment" or "UpdatePIN") and "VIN" picks the vehicle.
 * Typing fills pinView, which updates the rule icons and the Next button. The first Next moves to
 * a confirm step, and the second sends the PIN. Tests then check the PIN the backend holds and the
 * dialog shown. They cover rule failures, mismatches, backend refusals, outages with retry, no
 * network and back navigation.
 */
package com.ralvivia.common.module.updatepin.createpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.updatepin.createpin.view.activity.CreatePinActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreatePinFlowTest extends BackendTest {
    private static final String NEW_VIN = "1HGCV1F30LA000002";   // no PIN on file
    private static final String PIN_VIN = "1HGCV1F30LA000001";   // PIN 2580 on file
    private static final String OFFLINE_VIN = "1HGCV1F30LA000003"; // PIN 7391, head unit unreachable

    /**
     * Hides the inherited activity field with the concrete type, so every next(...) call and
     * view() lookup here uses this one.
     */
    private CreatePinActivity activity;

    private void open(String pageCallType, String vin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePinActivity.class)
                .putExtra("pagecalltype", pageCallType).putExtra("VIN", vin);
        activity = Robolectric.buildActivity(CreatePinActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Sets the whole PIN in one call, then idles before any assertion reads the screen.
     */
    private void type(String pin) {
        ((EditText) activity.findViewById(R.id.pinView)).setText(pin);
        idle();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /** Types the PIN twice and sends it. */
    private void enterTwice(String pin) {
        // Nothing is checked between the two entries, so the outcome is read afterwards from the
        // backend or the dialog.
        type(pin);
        next(activity);
        type(pin);
        next(activity);
    }

    @Test
    public void createsThePinAfterTheRulesAndTheSecondEntry() {
        open("Enrollment", NEW_VIN);
        type("2468");
        ImageView rule1 = activity.findViewById(R.id.pin_rule1_iv);
        // With "2468" the first rule icon turns activated and Next enables, matching the "+++"
        // reading in PinRulesTest.
        assertTrue(rule1.isActivated());
        assertTrue(nextEnabled(activity));

        next(activity);
        assertEquals(activity.getString(R.string.enrollment_pin_confirm_screen_title), view(R.id.tv_enter_new_pin).getText().toString());
        type("2468");
        assertTrue(nextEnabled(activity));
        next(activity);

        assertEquals("2468", backend.pinOnFile(NEW_VIN));
        assertEquals(activity.getString(R.string.pin_success_msg), message(dialog()));
    }

    @Test
    public void aForbiddenPinShowsTheRuleFailureAndKeepsNextOff() {
        open("Enrollment", NEW_VIN);
        type("1111");

        assertEquals(View.VISIBLE, view(R.id.tv_pin_mis_match).getVisibility());
        assertEquals(activity.getString(R.string.pin_rule_fail_msg), view(R.id.tv_pin_mis_match).getText().toString());
        // For "1111" the second rule icon is selected, which marks a failed rule, while Next stays
        // off.
        assertTrue(((ImageView) activity.findViewById(R.id.pin_rule2_iv)).isSelected());
        assertFalse(nextEnabled(activity));
    }

    @Test
    public void aDifferentSecondEntryShowsTheMismatchAndClears() {
        open("Enrollment", NEW_VIN);
        type("2468");
        next(activity);
        type("2469");

        assertEquals(View.VISIBLE, view(R.id.tv_pin_mis_match).getVisibility());
        assertEquals(activity.getString(R.string.reset_pin_enter_pin_page_pin_doesnt_match), view(R.id.tv_pin_mis_match).getText().toString());
        // A mismatch clears pinView and sends nothing, so NEW_VIN still has no PIN.
        assertEquals("", view(R.id.pinView).getText().toString());
        assertNull(backend.pinOnFile(NEW_VIN));
    }

    @Test
    public void updatesThePinOnFile() {
        open("UpdatePIN", PIN_VIN);
        enterTwice("1357");

        assertEquals("1357", backend.pinOnFile(PIN_VIN));
        assertEquals(activity.getString(R.string.pin_success_msg), message(dialog()));
    }

    @Test
    public void theBackendsRefusalsShowAsTheScreensDialogs() {
        open("UpdatePIN", PIN_VIN);
        enterTwice("2580");   // the PIN on file
        assertEquals(activity.getString(R.string.pin_error_1007), message(dialog()));
        // Dismisses the error dialog before the same test reopens the screen for the next case.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        open("UpdatePIN", "1HGCV1F30LA009999");   // not the account's vehicle
        enterTwice("1357");
        assertEquals(activity.getString(R.string.enrollment_error_no_name), message(dialog()));

        open("UpdatePIN", OFFLINE_VIN);   // saved, but the vehicle didn't take it
        enterTwice("1357");
        // The backend keeps the new PIN, yet the dialog reports the vehicle side and includes the
        // support number string.
        assertEquals("1357", backend.pinOnFile(OFFLINE_VIN));
        assertTrue(message(dialog()).contains(activity.getString(R.string.eo_security_customer_number_us_honda_acura)));
    }

    @Test
    public void anOutageOffersRetryAndCallSupport() {
        // The outage is switched on before opening, so the send after the second entry fails and
        // the retry dialog appears.
        backend.setOutage(true);
        open("Enrollment", NEW_VIN);
        enterTwice("2468");
        AlertDialog retry = dialog();
        assertEquals(activity.getString(R.string.submission_system_error_102011_body), message(retry));

        // The neutral button starts an ACTION_DIAL with a tel: URI; the dialog is kept in retry so
        // its positive button can still be pressed afterwards.
        retry.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        // With the outage cleared, the positive retry sends the PIN already entered, without
        // retyping.
        backend.setOutage(false);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2468", backend.pinOnFile(NEW_VIN));
    }

    @Test
    public void retryAfterAnOutageSendsTheUpdateAgain() {
        backend.setOutage(true);
        open("UpdatePIN", PIN_VIN);
        enterTwice("1357");
        backend.setOutage(false);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("1357", backend.pinOnFile(PIN_VIN));
    }

    @Test
    public void withoutANetworkNothingIsSent() {
        open("Enrollment", NEW_VIN);
        type("2468");
        next(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the first step, so the check happens at send time: the
        // network label shows and nothing is saved.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type("2468");
        next(activity);

        assertEquals(activity.getString(R.string.netwok_label), message(dialog()));
        assertNull(backend.pinOnFile(NEW_VIN));
    }

    @Test
    public void backGoesFromTheSecondStepToTheFirstAndThenToTheDashboard() {
        open("Enrollment", NEW_VIN);
        type("2468");
        next(activity);

        // The first back pops the confirm step, restoring the create title with an empty fragment
        // back stack; the second starts DashBoardActivity and finishes.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.create_new_pin), view(R.id.tv_enter_new_pin).getText().toString());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        idle();
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
