/*
 * Robolectric tests walk the enrollment screens one by one: subscription status accept or decline,
 * ZIP or postal-code entry, the e-mail and code check, a PIN entered twice, then the second
 * enrollment family, fast track, satellite-radio status and subscription management. The four
 * vehicles below each carry the backend fixture a case relies on, such as country, owner data,
 * reachability or software state. Screens hand data forward through the session's subscription
 * object (e-mail, ZIP, PIN) and through VIN intent extras, so the PIN tests first fill the session
 * the way the earlier check would. Each test opens a screen, acts on it, then checks the next
 * started intent and the backend's enrollment, PIN or subscription state.
 */
package com.ralvivia.common.module.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.BTPairingGuideActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollEnterZipActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentPinActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.VerifyZipAndEmailActivity;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.enrollment.claritydealerenrollment.view.activity.ClarityDealerEnrollmentActivity;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.FastTrackCreatePinActivity;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.FastTrackEnrollmentActivity;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.FastTrackSubscriptionPackagesActivity;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.SXMSubscriptionStatusActivity;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.SXMWebViewActivity;
import com.ralvivia.common.module.enrollment.managesubscription.view.activity.ManageSubscriptionActivity;
import com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity.ClarityCreatePinActivity;
import com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity.ClarityEmailZipActivity;
import com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity.ClarityEnterZipActivity;
import com.ralvivia.common.module.enrollment.selfenrollmentclarity.view.activity.ClarityHelpActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import module.subscription.termsandconditions.view.activity.SubscriptionTermsAndConditionsActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import session.AppSession;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentFlowTest extends BackendTest {
    private static final String ENROLLED_VIN = "1HGCV1F30LA000001"; // US, enrolled already
    private static final String CA_VIN = "1HGCV1F30LA000002";       // CA, owner2@example.com, K1A 0B1
    private static final String OFFLINE_VIN = "1HGCV1F30LA000003";  // US, owner3@example.com, 10001, unreachable
    private static final String OTA_VIN = "1HGCV1F30LA000004";      // US, software not current, no sales record

    /**
     * Puts the VIN under the uppercase VIN key and reads extras as key, value pairs, so they must
     * come in pairs; for example open(X, vin, "a", "b") adds the extra a with value b.
     */
    private <T extends Activity> T open(Class<T> screen, String vin, String... extras) {
        Intent intent = new Intent().putExtra("VIN", vin);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(screen, intent);
    }

    /**
     * setText replaces the field in one step; typeKeys is used where the field formats its input
     * as it is typed.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Key by key, as the postal code's formatting expects. */
    private void typeKeys(int id, String keys) {
        EditText field = activity.findViewById(id);
        // Appending one char at a time to the Editable fires the field's text watchers after each
        // key, which is how k1a0b1 ends up as the K1A 0B1 that the postal-code test asserts.
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
        idle();
    }

    /**
     * Takes the next started intent and fails unless it targets the given screen, then returns it
     * so callers can check its extras.
     */
    private Intent started(Class<? extends Activity> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Idles after the click so whatever the button started or showed is in place for the next
     * assertion.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private String title() {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /**
     * Clicks the first ClickableSpan in the terms text, as tapping the link would; the text must
     * hold at least one span.
     */
    private void clickTermsLink() {
        Spanned terms = (Spanned) ((TextView) activity.findViewById(R.id.terms_condition_fast_track)).getText();
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(activity.findViewById(R.id.terms_condition_fast_track));
    }

    private String string(int id) {
        return activity.getString(id);
    }

    // ------------------------------------------------------------ subscription status

    @Test
    public void acceptingTheEnrollmentGoesOnToTheZipEntry() {
        // CA_VIN is not enrolled yet, so its package shows as not active and the disclaimer stays
        // hidden.
        open(SelfEnrollmentActivity.class, CA_VIN);
        assertEquals("Remote Services", text(R.id.tv_package_name));
        assertEquals("Not active", text(R.id.tv_package_status));
        assertEquals(View.GONE, activity.findViewById(R.id.cpo_disclaimer).getVisibility());

        click(R.id.btn_status_accept);

        // Accepting moves the backend only to ACCEPTED; the vehicle is enrolled later, at the PIN
        // step.
        assertEquals("ACCEPTED", backend.enrollmentStatus(CA_VIN));
        assertEquals(CA_VIN, started(SelfEnrollEnterZipActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void outdatedSoftwareStopsTheEnrollmentWithTheUpdateDialog() {
        // OTA_VIN shows the disclaimer from the start. Accepting then stops at the update dialog,
        // with no status change and no next screen.
        open(SelfEnrollmentActivity.class, OTA_VIN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cpo_disclaimer).getVisibility());

        click(R.id.btn_status_accept);

        AlertDialog dialog = dialog();
        assertEquals(string(R.string.ota_update_message), message(dialog));
        assertEquals("NOT_ENROLLED", backend.enrollmentStatus(OTA_VIN));
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(dialog, DialogInterface.BUTTON_NEGATIVE); // learn more
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningIsRecordedAndClosesTheScreen() {
        open(SelfEnrollmentActivity.class, CA_VIN);

        click(R.id.btn_status_decline);

        // The decline is already on the backend before the dialog is dismissed.
        assertEquals("DECLINED", backend.enrollmentStatus(CA_VIN));
        AlertDialog dialog = dialog();
        assertEquals(string(R.string.enrollment_declined_message), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEnrolledVehicleShowsTheBackendsRefusal() {
        // ENROLLED_VIN is already enrolled, so the backend's refusal text is shown as the message
        // and the flow does not go on.
        open(SelfEnrollmentActivity.class, ENROLLED_VIN);

        click(R.id.btn_status_accept);

        assertEquals("This vehicle is already enrolled", message(dialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBluetoothPromptAndTheTermsLinkOpenTheirScreens() {
        // The BT_not_paired enrollment type makes the screen open the pairing guide as soon as it
        // is created.
        open(SelfEnrollmentActivity.class, CA_VIN, "key_intent_enrollment_type", "BT_not_paired");
        started(BTPairingGuideActivity.class);

        clickTermsLink();

        Intent next = started(SubscriptionTermsAndConditionsActivity.class);
        assertEquals(CA_VIN, next.getStringExtra("vin_number"));
        // The terms screen is also told the program, REMOTE, whose terms to show.
        assertEquals("REMOTE", next.getStringExtra("key_intent_program_name"));
    }

    // ------------------------------------------------------------ ZIP entry

    @Test
    public void aCanadianPostalCodeIsFormattedKeptAndChecked() {
        open(SelfEnrollEnterZipActivity.class, CA_VIN);
        assertEquals(string(R.string.enter_postalcode_label), title());
        assertFalse(nextEnabled(activity));

        // Typed lowercase without a space: the field uppercases it and adds the space, and the
        // formatted K1A 0B1 is what the session keeps for the later check.
        typeKeys(R.id.et_enter_zip, "k1a0b1");

        assertEquals("K1A 0B1", text(R.id.et_enter_zip));
        assertTrue(nextEnabled(activity));
        next(activity);
        assertEquals("K1A 0B1", AppSession.getInstance().getSubscription().getZipCode());
        assertEquals(CA_VIN, started(VerifyZipAndEmailActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void aUsZipNeedsFiveDigitsAndTheKeyboardReportsABadOne() {
        open(SelfEnrollEnterZipActivity.class, OFFLINE_VIN);
        // OFFLINE_VIN is a US vehicle, so the title uses the ZIP label rather than the postal-code
        // label.
        assertEquals(string(R.string.enter_zip_label), title());

        // Four digits keep Next off, and Done on the keyboard shows the invalid-ZIP dialog instead
        // of moving on.
        type(R.id.et_enter_zip, "1234");
        assertFalse(nextEnabled(activity));
        ((EditText) activity.findViewById(R.id.et_enter_zip)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(string(R.string.enter_valid_zip), message(dialog()));

        type(R.id.et_enter_zip, "10001");
        assertTrue(nextEnabled(activity));

        // The having-trouble link opens the help screen for the same VIN.
        click(R.id.tv_having_trouble);
        assertEquals(OFFLINE_VIN, started(ClarityHelpActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void theHelpStartsTheActivationForTheVehicle() {
        open(ClarityHelpActivity.class, CA_VIN);
        assertEquals(string(R.string.enrollment_support_text), text(R.id.tv_authorizedDriverMessage));

        // The help screen's activation button restarts the flow at the subscription status screen.
        click(R.id.bt_activation);

        assertEquals(CA_VIN, started(SelfEnrollmentActivity.class).getStringExtra("VIN"));
    }

    // ------------------------------------------------------------ e-mail and ZIP check

    @Test
    public void aMatchingEmailAndPostalCodeGoOnToThePin() {
        open(VerifyZipAndEmailActivity.class, CA_VIN);
        // Next stays off until both fields are filled; a postal code without a space and an e-mail
        // with a capital letter still match the sales record.
        type(R.id.et_enter_zip, "K1A0B1");
        assertFalse(nextEnabled(activity));
        type(R.id.et_enter_email, "Owner2@example.com");
        assertTrue(nextEnabled(activity));

        next(activity);

        assertEquals("VERIFIED", backend.enrollmentStatus(CA_VIN));
        // The e-mail is kept in the session exactly as typed, for the PIN step to send.
        assertEquals("Owner2@example.com", AppSession.getInstance().getSubscription().getEmail());
        assertEquals(CA_VIN, started(SelfEnrollmentPinActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void aMismatchShowsTheFailedCheckAndBackReturnsToTheDashboard() {
        open(VerifyZipAndEmailActivity.class, CA_VIN);
        // A different e-mail with the right postal code still fails: nothing is started and the
        // status stays NOT_ENROLLED.
        type(R.id.et_enter_email, "someone@example.com");
        type(R.id.et_enter_zip, "K1A 0B1");

        next(activity);

        assertEquals(string(R.string.verification_email_postal_code_failed), message(dialog()));
        assertEquals("NOT_ENROLLED", backend.enrollmentStatus(CA_VIN));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back from this screen goes to the dashboard rather than to the previous step.
        activity.onBackPressed();
        started(DashBoardActivity.class);
        assertTrue(activity.isFinishing());
    }

    // ------------------------------------------------------------ enrollment PIN

    private void keepVerifiedOwner(String email, String zip) {
        AppSession.getInstance().getSubscription().setEmail(email);
        AppSession.getInstance().getSubscription().setZipCode(zip);
    }

    /**
     * Drives the two-pass PIN entry: the first Next switches the same screen to the re-enter
     * heading and the second submits. Next must already be on after the first PIN.
     */
    private void enterPins(String pin, String reentered) {
        type(R.id.pinView, pin);
        assertTrue(nextEnabled(activity));
        next(activity);
        assertEquals(string(R.string.reenter_pin_desc), text(R.id.tv_heading));
        type(R.id.pinView, reentered);
        next(activity);
    }

    @Test
    public void equalPinsEnrollTheVehicle() {
        keepVerifiedOwner("owner2@example.com", "K1A 0B1");
        open(SelfEnrollmentPinActivity.class, CA_VIN);

        enterPins("1357", "1357");

        // Equal PINs store the PIN, enroll the vehicle and activate REMOTE, all before the
        // completion dialog is confirmed.
        assertEquals("1357", backend.pinOnFile(CA_VIN));
        assertEquals("ENROLLED", backend.enrollmentStatus(CA_VIN));
        assertEquals("ACTIVE", backend.subscriptionStatus(CA_VIN, "REMOTE"));
        AlertDialog done = dialog();
        assertEquals(string(R.string.enrollment_complete_message), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        started(DashBoardActivity.class);
    }

    @Test
    public void differentPinsShowTheErrorAndSendNothing() {
        keepVerifiedOwner("owner2@example.com", "K1A 0B1");
        open(SelfEnrollmentPinActivity.class, CA_VIN);

        enterPins("1357", "2468");

        // The mismatch is caught on the device: the error text shows and no PIN reaches the
        // backend.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_errorTxt).getVisibility());
        assertNull(backend.pinOnFile(CA_VIN));
        assertEquals("NOT_ENROLLED", backend.enrollmentStatus(CA_VIN));
    }

    @Test
    public void anActivationErrorOffersCallRetryAndClose() {
        // OFFLINE_VIN is unreachable, so activation fails after the PIN is sent.
        keepVerifiedOwner("owner3@example.com", "10001");
        open(SelfEnrollmentPinActivity.class, OFFLINE_VIN);

        enterPins("1357", "1357");

        AlertDialog error = dialog();
        // The message is the activation error body followed by the backend's reason, and the
        // progress bar is hidden again.
        assertEquals(string(R.string.enrollment_activation_error_body) + " The vehicle could not be reached", message(error));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_progressbar).getVisibility());
        press(error, DialogInterface.BUTTON_POSITIVE); // call
        // Call opens the dialer with a tel: URI, and the error dialog stays usable so retry can be
        // pressed afterwards.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:18005550199", call.getDataString());

        press(error, DialogInterface.BUTTON_NEUTRAL); // retry: sent again, still unreachable
        AlertDialog again = dialog();
        // Retry shows a new dialog instance rather than the first one again.
        assertTrue(again != error);
        press(again, DialogInterface.BUTTON_NEGATIVE); // close
        assertEquals(string(R.string.dealer_error_message), message(dialog()));
        assertEquals("7391", backend.pinOnFile(OFFLINE_VIN));
    }

    @Test
    public void theRetryExtraResubmitsTheKeptEnrollment() {
        keepVerifiedOwner("owner2@example.com", "K1A 0B1");
        // The retry extra makes the screen resubmit from the session without any typing, so
        // e-mail, ZIP and PIN must already be stored there.
        AppSession.getInstance().getSubscription().setSubscriptionPinNumber("1357");

        // The extra's value is the same string as its key.
        open(SelfEnrollmentPinActivity.class, CA_VIN, "KEY_INTENT_RETRY_ENROLLMENT", "KEY_INTENT_RETRY_ENROLLMENT");

        assertEquals("ENROLLED", backend.enrollmentStatus(CA_VIN));
        assertEquals(string(R.string.enrollment_complete_message), message(dialog()));
    }

    @Test
    public void aSalesRecordMismatchSendsTheUserBackToCorrectIt() {
        // K1A 0B2 differs from the sales record's K1A 0B1, so the resubmission is rejected and the
        // user is sent back to the e-mail and ZIP check.
        keepVerifiedOwner("owner2@example.com", "K1A 0B2");
        AppSession.getInstance().getSubscription().setSubscriptionPinNumber("1357");
        open(SelfEnrollmentPinActivity.class, CA_VIN, "KEY_INTENT_RETRY_ENROLLMENT", "KEY_INTENT_RETRY_ENROLLMENT");
        assertEquals(CA_VIN, started(VerifyZipAndEmailActivity.class).getStringExtra("VIN"));

        // OTA_VIN has no sales record, so the retry goes further back, to ZIP entry, and no PIN is
        // stored.
        AppSession.getInstance().getSubscription().setEmail("owner4@example.com");
        open(SelfEnrollmentPinActivity.class, OTA_VIN, "KEY_INTENT_RETRY_ENROLLMENT", "KEY_INTENT_RETRY_ENROLLMENT");
        assertEquals(OTA_VIN, started(SelfEnrollEnterZipActivity.class).getStringExtra("VIN"));
        assertNull(backend.pinOnFile(OTA_VIN));
    }

    // ------------------------------------------------------------ Bluetooth pairing guide

    @Test
    public void thePairingGuideOpensTheBluetoothSettingsOrCloses() {
        open(BTPairingGuideActivity.class, CA_VIN);

        // The Bluetooth settings open on top without closing the guide; only pair-later closes it.
        click(R.id.bt_settings);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        click(R.id.tv_pair_later);
        assertTrue(activity.isFinishing());
    }

    // ------------------------------------------------------------ the second enrollment family

    @Test
    public void theClarityZipEntryTakesAPostalCodeAndGoesOnToTheCheck() {
        // Formats the postal code as the first family does, but Next leads to the shared e-mail
        // and ZIP check screen.
        open(ClarityEnterZipActivity.class, CA_VIN);
        assertEquals(string(R.string.verify_postalcode_label), title());
        assertFalse(nextEnabled(activity));

        typeKeys(R.id.et_enter_zip, "k1a0b1");
        assertTrue(nextEnabled(activity));
        next(activity);

        assertEquals(CA_VIN, started(VerifyZipAndEmailActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void theClarityCheckFailsOnAMismatchAndGoesOnOnAMatch() {
        open(ClarityEmailZipActivity.class, OFFLINE_VIN);
        assertEquals(string(R.string.verify_zip_label), title());
        type(R.id.et_enter_email, "owner3@example.com");
        // 10002 is not OFFLINE_VIN's ZIP 10001, so the ZIP-specific failure shows. Correcting the
        // field on the same screen then reaches the shared PIN screen.
        type(R.id.et_enter_zip, "10002");
        next(activity);
        assertEquals(string(R.string.verification_email_zip_failed), message(dialog()));

        type(R.id.et_enter_zip, "10001");
        next(activity);
        assertEquals(OFFLINE_VIN, started(SelfEnrollmentPinActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void theClarityPinIsEnteredTwiceAndStoredOnTheBackend() {
        keepVerifiedOwner("owner2@example.com", "K1A 0B1");
        // The second family's PIN screen stores the PIN and completes with the same message as the
        // first.
        open(ClarityCreatePinActivity.class, CA_VIN);

        enterPins("1357", "1357");

        assertEquals("1357", backend.pinOnFile(CA_VIN));
        assertEquals(string(R.string.enrollment_complete_message), message(dialog()));
    }

    @Test
    public void aClarityPinMismatchShowsTheErrorAndBackStepsBack() {
        // The session is not filled here because the mismatch is caught before any request is
        // sent.
        open(ClarityCreatePinActivity.class, CA_VIN);
        enterPins("1357", "2468");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_errorTxt).getVisibility());

        // The first back returns to the create-PIN heading and hides the error; only a second back
        // closes the screen, still with no PIN stored.
        activity.onBackPressed();
        assertEquals(string(R.string.create_pin_desc), text(R.id.tv_heading));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_errorTxt).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(backend.pinOnFile(CA_VIN));
    }

    @Test
    public void theDealerEnrollmentIsAcceptedAndCompleted() {
        open(ClarityDealerEnrollmentActivity.class, CA_VIN);
        assertEquals("Remote Services", text(R.id.tv_package_name));
        assertEquals(View.GONE, activity.findViewById(R.id.cpo_disclaimer).getVisibility());
        // The terms link is tested before accepting, so the next started intent belongs to the
        // terms screen.
        clickTermsLink();
        assertEquals(CA_VIN, started(SubscriptionTermsAndConditionsActivity.class).getStringExtra("vin_number"));

        // Dealer acceptance enrolls and activates REMOTE in one step, with no ZIP or PIN entry.
        click(R.id.btn_status_accept);

        assertEquals("ENROLLED", backend.enrollmentStatus(CA_VIN));
        assertEquals("ACTIVE", backend.subscriptionStatus(CA_VIN, "REMOTE"));
        assertEquals(string(R.string.enrollment_complete_message), message(dialog()));
    }

    @Test
    public void theDealerEnrollmentIsDeclinedOrFailsForOutdatedSoftware() {
        open(ClarityDealerEnrollmentActivity.class, CA_VIN);
        // Declining records DECLINED and closes the screen at once, with no dialog as in the first
        // family.
        click(R.id.btn_status_decline);
        assertEquals("DECLINED", backend.enrollmentStatus(CA_VIN));
        assertTrue(activity.isFinishing());

        open(ClarityDealerEnrollmentActivity.class, OTA_VIN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cpo_disclaimer).getVisibility());
        // Outdated software gets the generic error here instead of the update dialog, and the
        // status stays NOT_ENROLLED.
        click(R.id.btn_status_accept);
        assertEquals(string(R.string.err_msg_generic), message(dialog()));
        assertEquals("NOT_ENROLLED", backend.enrollmentStatus(OTA_VIN));
    }

    // ------------------------------------------------------------ fast track and subscription management

    @Test
    public void fastTrackEnrollmentListsThePackagesAndAcceptsOnTheBackend() {
        open(FastTrackEnrollmentActivity.class, CA_VIN);
        assertEquals("Remote Services", text(R.id.tv_package_name));

        // Fast track accepts the same way as the status screen and continues to ZIP entry.
        click(R.id.btn_status_accept);

        assertEquals("ACCEPTED", backend.enrollmentStatus(CA_VIN));
        started(SelfEnrollEnterZipActivity.class);
    }

    @Test
    public void theOfferedPackagesLeadIntoTheSelfEnrollment() {
        // The self_enroll_opendialog launch mode makes the packages screen show the self-enroll
        // offer right away.
        open(FastTrackSubscriptionPackagesActivity.class, CA_VIN, "key_intent_launch_mode", "self_enroll_opendialog");
        assertEquals("Not active", text(R.id.tv_package_status));

        AlertDialog offer = dialog();
        assertEquals(string(R.string.self_enroll_message), message(offer));
        press(offer, DialogInterface.BUTTON_POSITIVE);

        assertEquals(CA_VIN, started(SelfEnrollmentActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void theFastTrackPinEndsOnTheCompletionAndBackGoesToTheDashboard() {
        keepVerifiedOwner("owner2@example.com", "K1A 0B1");
        open(FastTrackCreatePinActivity.class, CA_VIN);

        // Fast-track completion is shown in the screen's own text view, not in a dialog, and back
        // then leads to the dashboard.
        enterPins("1357", "1357");

        assertEquals("1357", backend.pinOnFile(CA_VIN));
        assertEquals(string(R.string.enrollment_complete_message), text(R.id.tv_completion_message));
        activity.onBackPressed();
        started(DashBoardActivity.class);
    }

    @Test
    public void theSatelliteRadioStatusHasTwoToolbarStyles() {
        open(SXMSubscriptionStatusActivity.class, ENROLLED_VIN);
        assertEquals(string(R.string.subscription_status), title());

        // With the web-view tag set, the toolbar shows the title in a custom view and drops the up
        // arrow, which is checked by masking DISPLAY_HOME_AS_UP out of the display options.
        Intent fromPage = new Intent(RuntimeEnvironment.getApplication(), SXMSubscriptionStatusActivity.class)
                .putExtra("VIN", ENROLLED_VIN).putExtra(AppConstants.SXM_WEBVIEW_TAG, true);
        // Built directly so the tag is in the intent at creation and the custom toolbar is set up.
        activity = Robolectric.buildActivity(SXMSubscriptionStatusActivity.class, fromPage).setup().get();
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        assertEquals(string(R.string.subscription_status), ((TextView) bar.getCustomView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void theSubscriptionPageComesFromTheBackendAndDoneShowsTheStatus() throws Exception {
        open(SXMWebViewActivity.class, ENROLLED_VIN);
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(backend.baseUrl() + "subscriptions/manage?vin=" + ENROLLED_VIN, url);
        // The page body is fetched from the backend to show that it reflects the vehicle's active
        // subscription.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Remote Services: ACTIVE"));
        }

        // Done starts the status screen with the web-view tag set, then closes the page.
        shadowOf(activity).clickMenuItem(R.id.action_done);

        assertTrue(started(SXMSubscriptionStatusActivity.class).getBooleanExtra(AppConstants.SXM_WEBVIEW_TAG, false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageSubscriptionOpensTheSubscriptionPage() {
        open(ManageSubscriptionActivity.class, ENROLLED_VIN);
        // For an enrolled vehicle the button reads manage subscription and opens the subscription
        // page; for OFFLINE_VIN it offers to call an agent.
        assertEquals(string(R.string.subscription_manage_subscription), text(R.id.btn_call_agent));

        click(R.id.btn_call_agent);

        assertEquals(ENROLLED_VIN, started(SXMWebViewActivity.class).getStringExtra("VIN"));
    }

    /**
     * Moves the call state to off-hook and then to idle, which the screen sees as a call that was
     * made and has ended.
     */
    private void endCall() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
    }

    @Test
    public void theAgentIsDialledAndAnEnrollmentDuringTheCallIsShown() {
        open(ManageSubscriptionActivity.class, OFFLINE_VIN);
        assertEquals(string(R.string.contact_agent), text(R.id.btn_call_agent));
        click(R.id.btn_call_agent);
        assertEquals("tel:18005550142", shadowOf(activity).getNextStartedActivity().getDataString());

        // An agent enrolling the vehicle during the call is noticed when the call ends, and the
        // alert's button reopens subscription management for the VIN.
        backend.enrollByAgent(OFFLINE_VIN);
        endCall();

        AlertDialog enrolled = dialog();
        assertEquals(string(R.string.acura_enrollment_alert_msg), message(enrolled));
        press(enrolled, DialogInterface.BUTTON_POSITIVE);
        assertEquals(OFFLINE_VIN, started(ManageSubscriptionActivity.class).getStringExtra("VIN"));
    }

    @Test
    public void theSubscriptionChecksHideOrBlockTheActions() {
        open(ManageSubscriptionActivity.class, OTA_VIN);   // not enrolled, nothing active
        assertEquals(View.GONE, activity.findViewById(R.id.btn_call_agent).getVisibility());

        // The app.demo property puts the app in demo mode, where the button shows the demo error
        // and starts nothing. It is cleared in finally so later tests run outside demo mode.
        System.setProperty("app.demo", "true");
        try {
            open(ManageSubscriptionActivity.class, ENROLLED_VIN);
            click(R.id.btn_call_agent);
            assertEquals(string(R.string.demo_error_dialog_message), message(dialog()));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            System.clearProperty("app.demo");
        }
    }

    @Test
    public void aClosedScreenNoLongerHearsTheCallEnd() {
        // A first screen is created and destroyed before the second opens; exactly one call-ended
        // analytics log shows the destroyed screen no longer reacts.
        Robolectric.buildActivity(ManageSubscriptionActivity.class, new Intent().putExtra("VIN", OTA_VIN)).setup().destroy();
        open(ManageSubscriptionActivity.class, OTA_VIN);
        endCall();

        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.contains("call ended")).count());
    }

    @Test
    public void aCallThatLeavesTheSoftwareOutdatedOffersTheUpdate() {
        // OTA_VIN still has outdated software after the call, so the update dialog shows. Learn
        // more starts the update, and after that accepting enrollment is no longer blocked.
        open(ManageSubscriptionActivity.class, OTA_VIN);
        endCall();

        AlertDialog ota = dialog();
        assertEquals(string(R.string.ota_update_message), message(ota));
        press(ota, DialogInterface.BUTTON_NEGATIVE); // learn more: the update starts

        assertEquals(string(R.string.ota_update_started), message(dialog()));
        open(SelfEnrollmentActivity.class, OTA_VIN);
        click(R.id.btn_status_accept);
        assertEquals("ACCEPTED", backend.enrollmentStatus(OTA_VIN));
    }
}
