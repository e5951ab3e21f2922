/*
 * Drives the welcome screen's handling of an enrollment deep link. extractToken pulls the token
 * from the link, and the caller then picks the signed-in or signed-out handler. The signed-in
 * handlers ask the backend for the link, and remember copies its VIN, telematics platform and
 * enrollment type into fields. openPostalCodeStep and onAddVehicleClicked read those fields later,
 * so they carry real values only after a link has resolved. Each move to another step starts its
 * activity and then finishes this one, so back does not return here.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.view.activity.NewDealerEnrollmentActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentActivity;
import com.ralvivia.common.module.general.view.activity.GetStartedActivity;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.network.EnrollmentLink;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.common.utils.VinValidator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import base.BackendPresenter;
import contract.WelcomePresenter;
import contract.WelcomeView;

/**
 * Resolves an enrollment link's token on the backend. A dealer's link opens the postal-code step
 * of its vehicle; a link from the vehicle tells the screen the VIN. An expired or unknown link is
 * shown as expired, a failed request as a network error; signed out, the owner signs in first.
 */
public class WelcomePresenterImpl extends BackendPresenter implements WelcomePresenter {
    private final WelcomeView view;
    /** The view is the welcome screen itself. */
    private final Activity screen;
    /**
     * Null until a link resolves; onAddVehicleClicked passes it as the VIN extra as it is.
     */
    private String vin;
    /**
     * Empty rather than null, and remember keeps them so, so the extras that openPostalCodeStep
     * adds are never null.
     */
    private String telematicsPlatform = "";
    private String enrollmentType = "";

    public WelcomePresenterImpl(WelcomeView view) {
        this.view = view;
        // The cast throws ClassCastException at construction when the view is not an Activity.
        this.screen = (Activity) view;
    }

    @Override
    public String extractToken(Uri uri) throws UnsupportedEncodingException {
        // The encoded query is split so that an escaped '&' inside a value does not break a pair.
        // The first pair starting exactly with 'token=' wins and is URL-decoded, e.g.
        // 'a=1&token=ab%2Fc+d' gives 'ab/c d'. No query, or no such pair, gives null.
        String query = uri.getEncodedQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("token=")) {
                    return URLDecoder.decode(pair.substring("token=".length()), "UTF-8");
                }
            }
        }
        return null;
    }

    @Override
    public boolean isUserLoggedIn() {
        return HondaApplication.getInstance().isUserLoggedIn();
    }

    @Override
    public void handleDealerLink(String token) {
        view.showProgress();
        send(api().getEnrollmentLink(token), link -> {
            // Kept before the expiry check so that an expired link's VIN is still there for
            // onAddVehicleClicked.
            remember(link);
            // a link is used once: opening the screen again without one no longer finds it
            SharedPreferencesUtility.putOnSharedPreference("dealerEOLink", "");
            if (link.isExpired()) {
                view.showLinkExpiredDialog();
            } else {
                openPostalCodeStep(link.getVin(), token);
            }
        }, error -> {
            // A failure with no parsed ApiError is shown as a network error and leaves the stored
            // link so it can be tried again. Any error answer from the backend clears the stored
            // link and is shown as an expired link.
            if (ApiError.from(error) == null) {
                view.showNetworkError();
            } else {
                SharedPreferencesUtility.putOnSharedPreference("dealerEOLink", "");
                view.showLinkExpiredDialog();
            }
        });
    }

    @Override
    public void handleLoggedOutDealerLink(String token) {
        openGetStarted();
    }

    @Override
    public void resolveVin(String token, String deeplinkType, WelcomeView view) {
        // Results go to the view passed in, not to the field, while the loader is shown on the
        // screen this presenter was built with.
        VinValidator.showLoader(screen);
        send(api().getEnrollmentLink(token), link -> {
            VinValidator.hideLoader();
            remember(link);
            // Expiry is checked before the VIN, so an expired link reports failure with whatever
            // VIN it has, even none.
            if (link.isExpired()) {
                view.onVinResolutionFailed(link.getVin());
            } else if (link.getVin() == null || link.getVin().isEmpty()) {
                view.showVinError();
            } else {
                view.onVinResolved(link.getVin(), token, deeplinkType);
            }
        }, error -> {
            if (ApiError.from(error) == null) {
                VinValidator.hideLoader();
                view.showNetworkError();
            } else {
                view.onVinResolutionFailed(null);
            }
        });
    }

    @Override
    public void handleLoggedOutDeeplink(Activity activity, String deeplinkType) {
        openGetStarted();
    }

    @Override
    public void continueEnrollment(Activity activity, String vin) {
        // The token comes from shared preferences under 'ivideepLinktoken'. The platform and type
        // come from the last link this presenter resolved, and are empty if none has.
        openPostalCodeStep(vin, SharedPreferencesUtility.getStringFromSharedPreferences("ivideepLinktoken"));
    }

    @Override
    public String getTelematicsPlatform() {
        return telematicsPlatform;
    }

    @Override
    public String getEnrollmentType() {
        return enrollmentType;
    }

    /** The expired link's vehicle is enrolled by the owner instead. */
    @Override
    public void onAddVehicleClicked() {
        screen.startActivity(new Intent(screen, SelfEnrollmentActivity.class).putExtra("VIN", vin));
        screen.finish();
    }

    @Override
    public void onCancelClicked() {
        screen.finish();
    }

    @Override
    public void openNotificationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    private void remember(EnrollmentLink link) {
        vin = link.getVin();
        telematicsPlatform = link.getTelematicsPlatform() == null ? "" : link.getTelematicsPlatform();
        enrollmentType = link.getEnrollmentType() == null ? "" : link.getEnrollmentType();
    }

    private void openPostalCodeStep(String vin, String token) {
        screen.startActivity(new Intent(screen, NewDealerEnrollmentActivity.class)
                .putExtra("VIN", vin)
                .putExtra("token", token)
                .putExtra("Bev3EOTelematicsPlatform", telematicsPlatform)
                .putExtra("Bev3EOEnrollmentType", enrollmentType));
        screen.finish();
    }

    /** The owner signs in first; the link is kept for when the screen is opened again. */
    private void openGetStarted() {
        screen.startActivity(new Intent(screen, GetStartedActivity.class));
        screen.finish();
    }
}
