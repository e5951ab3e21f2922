/*
 * Entry screen for dealer enrollment links. It shows welcome text that depends on whether the
 * terms are accepted, crossfades three background images in an endless loop, and on every resume
 * either resolves the launching link or first asks the user to enable notifications. A link is
 * resolved through Adjust and then handled by handleAdjustDeeplink, where its last path segment
 * chooses dealer enrollment (applyDealerLink), IVI enrollment or subscription (routeToken, then
 * presenter.resolveVin). With no link data, a token saved under "dealerEOLink" is tried, and if
 * there is none the link-expired dialog appears. The WelcomePresenter is created in onCreate and
 * started and stopped with onStart and onStop. It extracts tokens, resolves VINs and navigates,
 * while the WelcomeView overrides here show progress, dialogs and VIN results.
 */
package com.ralvivia.common.module.dtcu.enrollment.dealernew.view.activity;

import wrapper.ContextWrapperCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustLinkResolution;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.general.view.activity.GetStartedActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.common.utils.VinValidator;
import com.ralvivia.hondalink.connect.R;

import java.io.UnsupportedEncodingException;

import contract.WelcomePresenter;
import contract.WelcomeView;
import presenter.WelcomePresenterImpl;
import navigation.DealerNavigator;
import logging.AppLogger;
import base.BaseActivity;
import analytics.AnalyticsTracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewDealerEnrollmentWelcomeActivity extends BaseActivity implements WelcomeView {

    /**
     * Index into backgroundImages, advanced before each image swap. Starting at 1, the first swap
     * loads index 2, the next wraps 3 to 0, and then 1 follows.
     */
    private int pageIndex = 1;
    private WelcomePresenter presenter;
    /**
     * This is captured once in onCreate and reused on every onResume, so the same link is resolved
     * again each time the screen resumes.
     */
    private Intent launchIntent;
    private ImageView background;
    private ImageView nextBackground;
    private AlertDialog notificationDialog;
    private ProgressBar progressBar;
    /**
     * Set only when a saved link is applied in checkSavedLink.
     */
    String dealerLinkToken;

    /**
     * These images are shown in this order, cyclically, by BackgroundCrossfadeListener.
     */
    private final int[] backgroundImages = new int[]{
            R.drawable.ic_get_started_new_bg_one,
            R.drawable.ic_get_started_new_bg_two,
            R.drawable.ic_get_started_new_bg_three
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // On Android Q and above the base context is wrapped by ContextWrapperCompat; below Q it
        // is wrapped by CalligraphyContextWrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ContextWrapperCompat.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    public void onVinResolved(String vin, String token, String deeplinkType) {

        // The VIN is saved before validation, so an invalid VIN is stored too.
        SharedPreferencesUtility.putOnSharedPreference("vin", vin, this);
        boolean isVinValid = VinValidator.isValidVin(vin, deeplinkType);
        boolean isIviEnrollment =
                deeplinkType.equalsIgnoreCase("enrollment_deeplink_ivi") && !isVinValid;
        boolean isIviSubscription =
                deeplinkType.equalsIgnoreCase("subscription_deeplink_ivi");
        // Traced cases: an IVI enrollment or IVI subscription link with an invalid VIN continues
        // enrollment. A valid VIN on a subscription link opens that flow. A valid VIN on an
        // enrollment link, and any other link type, shows the "VIN is not valid" error.
        if ((!isVinValid && isIviSubscription) || isIviEnrollment) {
            presenter.continueEnrollment(this, vin);
        } else {
            if (isIviSubscription) {
                DealerNavigator.openFlow(deeplinkType, this);
            } else {
                DealerNavigator.showErrorMessage(this, "VIN is not valid");
            }
        }
    }

    @Override
    public void showVinError() {
        // Tapping OK on this dialog calls finishAffinity through onVinErrorOk.
        new AppUtils.AlertDialogBuilder(this).showDialog(getResources().getString(R.string.vin_error_message), "",
                (dialog, which) -> onVinErrorOk(dialog, which));
    }

    @Override
    protected void onAction(Object data, int id) {
    }

    @Override
    public void onVinResolutionFailed(String vin) {
        // The loader is hidden first so the link-expired dialog is not covered by it.
        VinValidator.hideLoader();
        AppLogger.getInstance().debug("HondaApp", "VIN resolution failed. No action taken.");
        showLinkExpiredDialog();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int backgroundJob(final Object object, final int jobId) {
        //do nothing
        return 0;
    }

    public void resolveAdjustLink(Intent launchIntent) {
        // Progress is shown before the link is resolved. onPause hides it again.
        showProgress();
        Uri uri = launchIntent.getData();

        // A launch without link data falls back to the token saved earlier.
        if (uri == null) {
            checkSavedLink();
            return;
        }
        AdjustDeeplink deeplink = new AdjustDeeplink(uri);
        // The link is resolved only against these two domains. The callback first lets Adjust
        // process the resolved URI, then routes it through handleAdjustDeeplink.
        AdjustLinkResolution.resolveLink(deeplink.getUrl().toString(),
                new String[]{"hondalink.go.link", "acuralink.go.link"}, resolvedUri
                        -> {
                    AppLogger.getInstance().debug("HondaApp", "resolvedLinkCallback called ");
                    Adjust.processDeeplink(new AdjustDeeplink(resolvedUri),getApplicationContext());
                    handleAdjustDeeplink(new AdjustDeeplink(resolvedUri));
                });
    }


    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setPresenter(WelcomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dealer_enrollment_welcome_layout);

        setPresenter(new WelcomePresenterImpl(this));
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend past the screen edges, under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        background = findViewById(R.id.welcome_bg);
        nextBackground = findViewById(R.id.welcome_bg_next);
        TextView dealerMessage = findViewById(R.id.tv_dealer_msg);
        TextView welcome = findViewById(R.id.tv_welcome);
        progressBar = findViewById(R.id.progress_bar);
        // Users who already accepted the terms see loading text instead of the plain welcome text.
        if (AppUtils.isTermsAccepted(this)) {
            welcome.setText(getString(R.string.eo_tc_accepted_dealer_loading,
                    AppUtils.getStringByName("app_name")));
            dealerMessage.setText(getString(R.string.eo_tc_accepted_dealer_loading_msg));
        } else {
            welcome.setText(getString(R.string.welcome));
            dealerMessage.setText(getString(R.string.my23_dealer_loading_screen_text,
                    AppUtils.getStringByName("app_name")));
        }
        initImages();
        this.launchIntent = getIntent();
        AnalyticsTracker.getInstance().trackScreenView("view welcome", "Welcome", "Dealer Enrollment");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This keeps the spinner from showing when the user returns before a new resolution
        // starts.
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Links are resolved only once notifications are enabled. Otherwise the dialog is shown,
        // and resolution waits for onNotificationAllowed.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            AppLogger.getInstance().info("NOtification oncreate", "true");
            resolveAdjustLink(launchIntent);
        } else {
            AppLogger.getInstance().info("NOtification oncreate", "false");
            showNotificationDialog(launchIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    /*Shows a dialog asking to enable notifications.*/
    public void showNotificationDialog(Intent launchIntent) {

        String notificationTitle = getString(R.string.notification_enable_title);
        notificationTitle = String.format(notificationTitle, getString(R.string.app_name));

        // Returning here stops repeated resumes from stacking several copies of the dialog.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            return;
        }

        // onNotificationDenied opens the notification settings, and onNotificationAllowed
        // dismisses the dialog and resolves the link.
        notificationDialog = new AppUtils.AlertDialogBuilder(this)
                .showWithTwoButtons(notificationTitle,
                        getResources().getString(R.string.notification_enable_body),
                        getResources().getString(R.string.general_allow).toUpperCase(),
                        getResources().getString(R.string.dont_allow_label).toUpperCase(),
                        (dialog, which) -> onNotificationDenied(dialog, which),
                        (dialog, which) -> onNotificationAllowed(launchIntent, dialog, which));

    }
    /*This function shows link expire dailog*/

    @Override
    public void showLinkExpiredDialog() {

        // The error is tracked before the lifecycle check, so it is recorded even when no dialog
        // is shown.
        AnalyticsTracker.getInstance().trackError("error", "Dealer Enrollment", getResources().getString(R.string.link_expired_msg), getString(R.string.my23_dealer_link_expired_alert_title), "");

        // Showing a dialog on a finishing or destroyed activity would fail, so nothing is shown
        // then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String ctaTxt = "";
        String alertTitle;
        String message = "";
        // If there is no presenter, the platform is empty, and the network-error text is used
        // below.
        String platform = presenter != null ? presenter.getTelematicsPlatform() : "";
        String enrollmentType = presenter != null ? presenter.getEnrollmentType() : "";

        // Three cases: an empty platform gives the network-error title with the try-later text.
        // "BEV3" gives dealership text, the agent version when the enrollment type is "AGENT". Any
        // other platform gives the link-expired text with an add-vehicle button label. Only that
        // last case sets ctaTxt, so the first two pass an empty label.
        if (TextUtils.isEmpty(platform)) {
            //show error dialog
            alertTitle = getString(R.string.my23_dealer_network_error_alert_title);
            message = getString(R.string.sc_unenroll_try_later_msg);
        } else if ("BEV3".equalsIgnoreCase(platform)) {
            //show bev3 popup
            if (!TextUtils.isEmpty(enrollmentType) && "AGENT".equalsIgnoreCase(enrollmentType)) {
                //show bev3 popup for agent
                alertTitle = getString(R.string.my23_dealer_link_expired_alert_title);
                message = getResources().getString(R.string.dealership_bev3_agent_text);
            } else {
                alertTitle = getString(R.string.my23_dealer_link_expired_alert_title);
                message = getResources().getString(R.string.dealership_bev3_text);
            }
        } else {
            //show link expired dialog
            alertTitle = getString(R.string.my23_dealer_link_expired_alert_title);
            message = getResources().getString(R.string.link_expired_msg);
            ctaTxt = getResources().getString(R.string.eo_vin_scan_add_vehicle).toUpperCase();
        }

        // The first handler leads to presenter.onAddVehicleClicked and the second to
        // presenter.onCancelClicked, each after an analytics action.
        new AppUtils.AlertDialogBuilder(this).showWithTwoButtons(alertTitle, message, ctaTxt, getResources().getString(R.string.verify_later_cancel_text).toUpperCase(),
                (dialog, which) -> onLinkExpiredOk(dialog, which),
                (dialog, which) -> onLinkExpiredCancel(dialog, which));
    }

    @Override
    public void showNetworkError() {

        // Progress is hidden first, because this is reached while a link is being resolved.
        hideProgress();

        AnalyticsTracker.getInstance().trackError("error", "Dealer Enrollment", getString(R.string.netwok_label), getString(R.string.unable_label), "");
        new AppUtils.AlertDialogBuilder(this).showDialog(getString(R.string.my23_dealer_network_error_alert_text), getResources().getString(R.string.my23_dealer_network_error_alert_title), (dialog, which) -> onErrorOk(dialog, which));
    }

    private void initImages() {
        // The incoming image starts fully transparent so the first crossfade fades it in over the
        // current background.
        nextBackground.setAlpha(0f);
        scheduleCrossfadeDelayed(background, nextBackground);
    }

    private void checkSavedLink() {
        // applyDealerLink writes this key when a logged-out user opens a dealer link, so a later
        // launch without link data can still continue.
        String savedLink = SharedPreferencesUtility.
                getStringFromSharedPreferences("dealerEOLink");
        AppLogger.getInstance().debug("HondaApp", "Dealer EO : saved toke ");

        if (savedLink == null || savedLink.isEmpty()) {
            showLinkExpiredDialog();
        } else {
            dealerLinkToken = savedLink;
            applyDealerLink(savedLink);
        }
    }

    private String parseToken(Uri data) {
        try {
            // An encoding failure is logged and turned into null, which callers then treat as an
            // empty token.
            return presenter.extractToken(data);
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    private void routeToken(String token, String deeplinkType) {
        // With a non-empty token, a logged-in user goes to VIN resolution and a logged-out user is
        // handed to the presenter's logged-out path.
        if (!TextUtils.isEmpty(token)) {
            if (HondaApplication.getInstance().isUserLoggedIn()) {
                sendTokenToPresenter(token, deeplinkType);
            } else {
                presenter.handleLoggedOutDeeplink(this, deeplinkType);
            }
        } else {
            VinValidator.showMessage("TOKEN IS EMPTY", this);
        }
    }

    private void onLinkExpiredOk(DialogInterface dialog, int which) {
        String positiveBtnTitle =
                getResources().getString(R.string.walkthroughs_add_my_car).toUpperCase();
        AnalyticsTracker.getInstance().trackAction("tap user alert", "Dealer Enrollment",
                getResources().getString(R.string.link_expired_msg), "", positiveBtnTitle);
        // Tapping the positive button of the link-expired dialog sends the user to add a vehicle.
        presenter.onAddVehicleClicked();

    }

    private void onLinkExpiredCancel(DialogInterface dialog, int which) {
        String negativeBtn =
                getResources().getString(R.string.verify_later_cancel_text).toUpperCase();
        AnalyticsTracker.getInstance().trackAction("tap user alert", "Dealer Enrollment",
                getResources().getString(R.string.link_expired_msg), "", negativeBtn);
        presenter.onCancelClicked();
    }

    private void onErrorOk(DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().trackErrorAction("tap error response", "Dealer Enrollment", "Ok");
        dialog.dismiss();
        // Dismissing the network error ends the flow the same way as cancelling the link-expired
        // dialog.
        presenter.onCancelClicked();

    }

    private void onNotificationDenied(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Opening notification settings does not resolve the link here. onResume checks the
        // permission again when the user comes back.
        presenter.openNotificationSettings(this);
    }

    private void onNotificationAllowed(Intent launchIntent, DialogInterface dialog, int which) {
        dialog.dismiss();
        resolveAdjustLink(launchIntent);
    }

    private void onVinErrorOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The whole task stack below this screen is closed, not just this activity.
        finishAffinity();
    }

    private void animateCrossfade(ImageView outgoing, ImageView incoming) {

        // Each view alternates between outgoing and incoming. Only the outgoing fade gets the
        // listener that swaps images, and setting null on the incoming view clears the listener it
        // carried from the previous cycle.
        outgoing.animate().alpha(0f).setDuration(1500).setListener(new BackgroundCrossfadeListener(this, outgoing, incoming));
        incoming.animate().alpha(1f).setDuration(1500).setListener(null);
        AppLogger.getInstance().debug("NewDealerWelcomeActivity", "Activity started");
    }

    private void scheduleCrossfadeDelayed(ImageView outgoing, ImageView incoming) {
        // Each cycle waits 1500 ms and then fades for 1500 ms, so the image changes about every 3
        // seconds.
        new Handler().postDelayed(() -> animateCrossfade(outgoing, incoming), 1500);
    }

    /*this function handles adjust deeplink*/
    private void handleAdjustDeeplink(AdjustDeeplink adjustDeeplink) {
        if (adjustDeeplink != null) {
            // The callback receives the final deep link as a string, which is parsed to choose the
            // flow.
            Adjust.processAndResolveDeeplink(adjustDeeplink, this,
                    deepLink -> {
                        Uri parsedUrl = Uri.parse(deepLink);
                        AppLogger.getInstance().debug("HondaApp", "IVI EO : DeepLink not null");
                        // The last path segment picks the flow, compared case-insensitively. A URL
                        // ending in "/IVI_enrollment", for example, takes the IVI enrollment
                        // branch.
                        String flag = parsedUrl.getLastPathSegment();
                        if (flag != null) {
                            String token = parseToken(parsedUrl);
                            if (!TextUtils.isEmpty(token)) {
                                if (flag.equalsIgnoreCase("enrollment")) {
                                    // Dealer links skip the IVI preference writes and go straight
                                    // to applyDealerLink.
                                    applyDealerLink(token);
                                    AppLogger.getInstance().debug("HondaApp", "Dealer EO : saved token");
                                } else if (flag.equalsIgnoreCase("IVI_enrollment")) {
                                    AppLogger.getInstance().debug("HondaApp", "IVI EO : Saved token");
                                    // The token and flow type are saved before routing, so later
                                    // screens can read which IVI flow started.
                                    SharedPreferencesUtility.putOnSharedPreference("ivideepLinktoken", token, this);
                                    SharedPreferencesUtility.putOnSharedPreference("is_ivi_flow", "IVI_enrollment", this);
                                    routeToken(token, "enrollment_deeplink_ivi");
                                } else if (flag.equalsIgnoreCase("subscription")) {
                                    AppLogger.getInstance().debug("HondaApp", "IVI EO : Saved token");
                                    SharedPreferencesUtility.putOnSharedPreference("is_ivi_flow", "subscription", this);
                                    SharedPreferencesUtility.putOnSharedPreference("ivideepLinktoken", token, this);
                                    routeToken(token, "subscription_deeplink_ivi");
                                } else {
                                    AppLogger.getInstance().error("HondaApp", "DeepLink not identify");
                                    // An unknown segment opens GetStartedActivity without
                                    // finishing this screen.
                                    startActivity(new Intent(NewDealerEnrollmentWelcomeActivity.this, GetStartedActivity.class));
                                }
                            } else {
                                VinValidator.showMessage("TOKEN IS EMPTY", this);
                            }
                        } else {
                            AppLogger.getInstance().error("HondaApp", "DeepLink not identify");
                            startActivity(new Intent(NewDealerEnrollmentWelcomeActivity.this, GetStartedActivity.class));
                        }
                    });
        } else {
            // With no deeplink, the saved link is tried only when a network is available;
            // otherwise the network error is shown.
            if (!AppUtils.isNetworkAvailable()) {
                showNetworkError();
                return;
            }
            checkSavedLink();
        }
    }

    /*This function sends token to presenter */
    private void sendTokenToPresenter(String token, String deeplinkType) {
        // routeToken passes only non-empty tokens, so the fallback branches run only when the
        // presenter is null or the token is empty. A plain "subscription" type then shows the
        // empty-token message, and any other type shows the link-expired dialog.
        if (presenter != null && !TextUtils.isEmpty(token)) {
            presenter.resolveVin(token, deeplinkType, this);
        } else if (deeplinkType.equalsIgnoreCase("subscription")) {
            VinValidator.showMessage("TOKEN IS EMPTY", this);
        } else {
            showLinkExpiredDialog();
        }
    }

    private void applyDealerLink(String token) {
        if (presenter != null && !TextUtils.isEmpty(token)) {
            // A logged-in user's token is handled at once. For a logged-out user the token is
            // saved first, so checkSavedLink can pick it up on a later launch without link data.
            if (presenter.isUserLoggedIn()) {
                presenter.handleDealerLink(token);
            } else {
                SharedPreferencesUtility.putOnSharedPreference("dealerEOLink", token);
                presenter.handleLoggedOutDealerLink(token);
            }
        } else {
            // A missing presenter or an empty token is treated as an expired link.
            showLinkExpiredDialog();
        }
    }

    // Cycles the background images: swaps the faded-out view's image and schedules the next crossfade.
    static class BackgroundCrossfadeListener extends AnimatorListenerAdapter {
        final NewDealerEnrollmentWelcomeActivity activity;

        final ImageView view;

        final ImageView nextView;

        BackgroundCrossfadeListener(NewDealerEnrollmentWelcomeActivity activity, ImageView view, ImageView nextView) {
            super();
            this.activity = activity;
            this.view = view;
            this.nextView = nextView;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The index wraps at the array length. For example, at 2 it becomes 3, which equals
            // the length, so it resets to 0 and loads the first image.
            activity.pageIndex++;
            if (activity.pageIndex == activity.backgroundImages.length) {
                activity.pageIndex = 0;
            }
            // The view that just faded out is invisible now, so its image is replaced without the
            // user seeing it.
            view.setImageResource(activity.backgroundImages[activity.pageIndex]);
            // The roles swap here: the view that just faded out becomes the one that fades in next
            // time.
            activity.scheduleCrossfadeDelayed(nextView, view);
        }
    }


}
