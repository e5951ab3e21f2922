/*
 * Robolectric tests drive the dealer enrollment path. A link opens the welcome screen, which
 * forwards to the postal-code step, sends a signed-out user to sign-in, asks about notifications
 * first, or offers self-enrollment when the link has expired. Each time a screen is built it is
 * stored in the inherited activity field, so assertions about started intents and dialogs refer to
 * the most recently built screen. The backend's enrollment status is checked after the key actions
 * to show which steps enroll the vehicle and which leave it unchanged.
 */
package com.ralvivia.common.module.dtcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.view.activity.NewDealerEnrollmentActivity;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.view.activity.NewDealerEnrollmentWelcomeActivity;
import com.ralvivia.common.module.enrollment.managesubscription.view.activity.ManageSubscriptionActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentActivity;
import com.ralvivia.common.module.general.view.activity.GetStartedActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import session.AppSession;

@RunWith(RobolectricTestRunner.class)
public class DealerEnrollmentTest extends BackendTest {
    /**
     * The vehicle the dealer token in these links resolves to; the tests expect it in the VIN
     * extra of each forwarded intent.
     */
    private static final String VIN = "1HGCV1F30LA000002";

    /** The welcome screen opened with the link (none: null), and what it started. */
    private Intent openLink(String link) {
        // An explicit component lets the welcome screen start even with no link; a null link
        // leaves the intent with no action or data, which is how the return after sign-in is
        // modelled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDealerEnrollmentWelcomeActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        // setup() runs create, start and resume, and the screen replaces activity so the following
        // helpers and assertions read this screen.
        activity = Robolectric.buildActivity(NewDealerEnrollmentWelcomeActivity.class, intent).setup().get();
        // Called before reading the started intent so that work the screen queued while starting
        // has had its turn.
        idle();
        // Null when the screen started nothing yet, as in the notification and expired-link cases
        // where a dialog comes first.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the intent from the caller: either the one the welcome screen started or a hand-built
     * one carrying the VIN and token extras.
     */
    private void openPostalCodeStep(Intent intent) {
        activity = Robolectric.buildActivity(NewDealerEnrollmentActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Replaces the whole field text in one step, then idles so the enabled state of Next reflects
     * the new text.
     */
    private void typeCode(String code) {
        ((EditText) activity.findViewById(R.id.et_enter_zip)).setText(code);
        idle();
    }

    @Test
    public void aDealersLinkOpensThePostalCodeStepWhichEnrollsTheVehicle() {
        // The welcome screen must carry both the VIN and the token from the link into the next
        // step, and it finishes itself so back does not return to it.
        Intent step = openLink("https://links.example.com/enrollment?token=EO-000002");
        assertEquals(NewDealerEnrollmentActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(VIN, step.getStringExtra("VIN"));
        assertEquals("EO-000002", step.getStringExtra("token"));
        assertTrue(activity.isFinishing());

        openPostalCodeStep(step);
        assertFalse(nextEnabled(activity));
        // K1A is only half a postal code, so Next stays off; the lowercase k1a0b1 without a space
        // then enables it, so case and spacing are not required at this step.
        typeCode("K1A");
        assertFalse(nextEnabled(activity));
        typeCode("k1a0b1");
        assertTrue(nextEnabled(activity));

        next(activity);
        assertEquals("Your vehicle is enrolled.", message(dialog()));
        // Checked while the success dialog is still showing: the backend is already enrolled
        // before the user confirms.
        assertEquals("ENROLLED", backend.enrollmentStatus(VIN));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DashBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutTheLinkWaitsForTheSignIn() {
        // A null user info model is how a signed-out session is set up here.
        AppSession.getInstance().getUserProfileData().setVmUserInfoModel(null);
        Intent next = openLink("https://links.example.com/enrollment?token=EO-000002");
        assertEquals(GetStartedActivity.class.getName(), next.getComponent().getClassName());

        // Sign-in is modelled by loading the account into the session. The second open passes no
        // link, so the forward to the postal-code step, with the VIN, has to come from the link
        // given on the first open.
        AppSession.getInstance().getUserProfileData().setVmUserInfoModel(
                HondaApplication.getInstance().getApiService().getAccount().blockingFirst());
        next = openLink(null);
        assertEquals(NewDealerEnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VIN, next.getStringExtra("VIN"));
    }

    @Test
    public void withNotificationsOffTheOwnerIsAskedFirst() {
        // With notifications off, the welcome screen asks before going anywhere, so openLink
        // returns null.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertNull(openLink("https://links.example.com/subscription?token=IVI-000001"));
        assertEquals("Notifications tell you about your vehicle's enrollment and its services.", message(dialog()));

        // The negative answer still continues into subscription management, and for this
        // subscription token the VIN is a different vehicle from the enrollment link's.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent flow = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageSubscriptionActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("1HGCV1F30LA000001", flow.getStringExtra("VIN"));
    }

    @Test
    public void anExpiredLinkOffersToAddTheVehicle() {
        // The -OLD token counts as expired, so nothing is started until the user answers the
        // dialog.
        assertNull(openLink("https://links.example.com/enrollment?token=EO-000002-OLD"));
        assertEquals("This enrollment link has expired. You can add your vehicle yourself.", message(dialog()));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfEnrollmentActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(VIN, add.getStringExtra("VIN"));
    }

    @Test
    public void aPostalCodeThatTheSalesRecordDoesntHaveIsRefused() {
        // Opened directly with a hand-built intent rather than through the welcome screen.
        openPostalCodeStep(new Intent(RuntimeEnvironment.getApplication(), NewDealerEnrollmentActivity.class)
                .putExtra("VIN", VIN).putExtra("token", "EO-000002"));
        // A US-style ZIP for a vehicle whose sales record holds a postal code is refused by the
        // backend: the status stays NOT_ENROLLED and the screen stays open for another try.
        typeCode("90210");
        next(activity);
        assertEquals("The e-mail or ZIP code does not match the vehicle's sales record", message(dialog()));
        assertEquals("NOT_ENROLLED", backend.enrollmentStatus(VIN));
        assertFalse(activity.isFinishing());
    }
}
