package contract;

import android.app.Activity;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

import base.LifecyclePresenter;

/**
 * Resolves the token of a dealer's or the vehicle's enrollment link and opens the flow that it
 * leads to.
 */
public interface WelcomePresenter extends LifecyclePresenter {
    /** The link's "token" parameter, URL-decoded; null when it has none. */
    String extractToken(Uri uri) throws UnsupportedEncodingException;

    boolean isUserLoggedIn();

    /** A dealer's link, signed in: on to the postal-code step of its vehicle. */
    void handleDealerLink(String token);

    /** A dealer's link, signed out: the owner signs in first. */
    void handleLoggedOutDealerLink(String token);

    /** A link from the vehicle, signed in: the VIN that its token stands for, told to the view. */
    void resolveVin(String token, String deeplinkType, WelcomeView view);

    /** A link from the vehicle, signed out: the owner signs in first. */
    void handleLoggedOutDeeplink(Activity activity, String deeplinkType);

    /** On to the enrollment of a vehicle that is not enrolled yet. */
    void continueEnrollment(Activity activity, String vin);

    /** The telematics platform of the last resolved link; "" before one is resolved. */
    String getTelematicsPlatform();

    /** The enrollment type of the last resolved link; "" before one is resolved. */
    String getEnrollmentType();

    void onAddVehicleClicked();

    void onCancelClicked();

    void openNotificationSettings(Activity activity);
}
