/*
 * Walks the vehicle takeover screen from its terms page through two PIN entries to the PIN the
 * backend holds for the VIN. Each test opens TakeOverActivity with a VIN and a country code as
 * intent extras. It then clicks or types through the steps and checks the shown text, whether the
 * activity is finishing, and backend.pinOnFile. The expiry test sets the
 * StandInBackend.TAKEOVER_SECONDS system property to zero for its first pass only.
 */
package com.ralvivia.common.module.takeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.common.module.takeover.view.activity.TakeOverActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class TakeOverFlowTest extends BackendTest {
    private static final String VIN = "1HGCV1F30LA000002";         // CA, no PIN
    private static final String OPEN_SL_VIN = "1HGCV1F30LA000003"; // open-SL: Satellite Radio

    /**
     * Builds the activity through its full setup with the extras "vin_number" and "countryCoded",
     * stores it in the inherited activity field that the other helpers read, then idles.
     */
    private void open(String vin, String country) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeOverActivity.class)
                .putExtra("vin_number", vin).putExtra("countryCoded", country);
        activity = Robolectric.buildActivity(TakeOverActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Doubles as a gate check: Next must be off before typing and on once the pin is in pinView,
     * so a pin that leaves Next off fails the test.
     */
    private void enterPin(String pin) {
        assertFalse(nextEnabled(activity));
        ((EditText) activity.findViewById(R.id.pinView)).setText(pin);
        idle();
        assertTrue(nextEnabled(activity));
        next(activity);
    }

    @Test
    public void theTermsListTheVehiclesPackagesAndAcceptGoesOnToThePin() {
        open(OPEN_SL_VIN, "US");
        assertEquals("Satellite Radio", text(R.id.tv_package_name));

        click(R.id.btn_status_accept);

        assertEquals(activity.getString(R.string.create_pin_desc), text(R.id.tv_enter_new_pin));
    }

    @Test
    public void declineLeavesTheTakeover() {
        open(VIN, "CA");
        assertEquals("Remote Services", text(R.id.tv_package_name));

        click(R.id.btn_status_decline);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void equalPinsAreSavedWithTheAuthorizationAndTheFlowEnds() {
        open(VIN, "CA");
        click(R.id.btn_status_accept);

        enterPin("1357");
        assertEquals(activity.getString(R.string.reenter_pin_desc), text(R.id.tv_enter_new_pin));
        enterPin("1357");

        assertEquals("1357", backend.pinOnFile(VIN));
        click(R.id.btn_continue);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMismatchShowsItsErrorAndSavesNothing() {
        open(VIN, "CA");
        click(R.id.btn_status_accept);

        enterPin("1357");
        enterPin("2468");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_pin_mis_match).getVisibility());
        assertNull(backend.pinOnFile(VIN));
    }

    @Test
    public void anExpiredAuthorizationShowsItsStepAndStartsAgainAtTheTerms() {
        open(VIN, "CA");
        // Set after open, so the terms page loads normally; with zero the flow reaches its expired
        // step instead of saving.
        System.setProperty(StandInBackend.TAKEOVER_SECONDS, "0");
        try {
            click(R.id.btn_status_accept);
            enterPin("1357");
            enterPin("1357");
        } finally {
            // System properties are JVM-wide, so clearing in finally keeps the zero from leaking
            // into later tests when an assertion fails.
            System.clearProperty(StandInBackend.TAKEOVER_SECONDS);
        }

        assertNull(backend.pinOnFile(VIN));
        // Beginning again returns to the terms, and a second pass with the property cleared saves
        // the PIN.
        click(R.id.btn_begin_authorization);
        click(R.id.btn_status_accept);
        enterPin("1357");
        enterPin("1357");
        assertEquals("1357", backend.pinOnFile(VIN));
    }
}
