package com.ralvivia.common.utils;

import android.os.Bundle;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.BTPairingGuideActivity;
import com.ralvivia.common.module.enrollment.selfenrollment.view.activity.SelfEnrollmentActivity;
import com.ralvivia.hondalink.connect.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import session.AppSession;
import vehicle.StateNameResolver;

/**
 * Helpers shared by the screens: keyboard, network, alerts, the selected vehicle, support numbers
 * and the PIN rule indicators.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    private static final int PIN_LENGTH = 4;

    private AppUtils() {
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when the device has a connected active network.
     */
    public static boolean isNetworkAvailable() {
        HondaApplication app = HondaApplication.getInstance();
        if (app == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows an alert with an OK button that closes it.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /**
     * Shows an alert whose OK button runs the listener; it can't be cancelled, so OK always runs.
     */
    public static AlertDialog showAlertDialogWithListener(Activity activity, String title, String message,
                                                          DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onOk);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /** True once the owner has accepted the app's terms and conditions. */
    public static boolean isTermsAccepted(Context context) {
        return SharedPreferencesUtility.getBooleanFromSharedPreferences("isTermsAccpeted", context);
    }

    /** The app's string resource of that name; "" when there is none. */
    public static String getStringByName(String name) {
        HondaApplication app = HondaApplication.getInstance();
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id == 0 ? "" : app.getString(id);
    }

    /** Makes the toolbar the screen's action bar: the icon as its up button, the title in the colour. */
    public static void setUpToolbar(AppCompatActivity activity, Toolbar toolbar, int upIcon, String title, int titleColor) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(upIcon);
        activity.getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(titleColor);
    }

    /** The colour of the toolbars' titles. */
    public static int getToolbarTitleColor() {
        return ContextCompat.getColor(HondaApplication.getInstance(), R.color.white);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * The vehicle the app works on: the first of the account's vehicles, or null when there is none.
     */
    public static VmVehicleModel getSelectedVehicle() {
        List<VmVehicleModel> vehicles = AppSession.getInstance().getVehicleData().getVehicleModelList();
        return vehicles == null || vehicles.isEmpty() ? null : vehicles.get(0);
    }

    /** The VIN under this key of a screen's arguments, else the selected vehicle's; null when there is none. */
    public static String getVin(Bundle args, String key) {
        if (args != null && args.getString(key) != null) {
            return args.getString(key);
        }
        VmVehicleModel vehicle = getSelectedVehicle();
        return vehicle == null ? null : vehicle.getVIN();
    }

    /**
     * The vehicle whose status the charge screens show; the selected vehicle when they show none.
     */
    public static VmVehicleModel getCurrentVehicle() {
        String vin = AppSession.getInstance().getVinStatus().getVin();
        VmVehicleModel vehicle = vin == null ? null : StateNameResolver.getVehicleByVin(vin);
        return vehicle != null ? vehicle : getSelectedVehicle();
    }

    /** The message for a request that could not reach the vehicle or the backend. */
    public static String getNetworkErrorMessage(Context context) {
        return context.getString(R.string.netwok_label);
    }

    /** Tells the user that the phone has no network connection. */
    public static void showNoNetworkAlert(Activity activity) {
        showAlertDialog(activity, activity.getString(R.string.unable_label), activity.getString(R.string.netwok_label));
    }

    /** The support page where the owner unlocks an account that too many wrong PINs locked. */
    public static String getLockedLink(Context context, String vin) {
        return HondaApplication.getInstance().getApiBaseUrl() + "support/locked?vin=" + vin;
    }

    /** A 24-hour time as HH:mm. */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * The support phone number for the vehicle's country: Canada for "CA", the US otherwise.
     */
    public static String getSupportNumber(String vin, String countryCode) {
        int number = "CA".equalsIgnoreCase(countryCode) ? R.string.support_number_ca : R.string.support_number_us;
        return HondaApplication.getInstance().getString(number);
    }

    /**
     * A "tel:" URI string of the number's digits.
     */
    public static String toDialNumber(String number) {
        return "tel:" + (number == null ? "" : number.replaceAll("[^0-9]", ""));
    }

    /**
     * The country code of the account's vehicle; null for a vehicle the account doesn't have.
     */
    public static String getCountryCode(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle == null ? null : vehicle.getCountryCoded();
    }

    /**
     * The country code of the vehicle the app works on; null when there is none.
     */
    public static String getCountryCode() {
        VmVehicleModel vehicle = getSelectedVehicle();
        return vehicle == null ? null : vehicle.getCountryCoded();
    }

    /**
     * Shows a message with an OK button; a cancelable one also closes with Back or a tap outside.
     */
    public static AlertDialog showMessageDialog(Activity activity, String message, boolean cancelable) {
        return new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A number in the text written the way the device's language writes it, with one decimal
     * ("2.5 mi" stays "2.5 mi" in English, "2,5 mi" in French); other text as it is.
     */
    public static String formatNumber(String text) {
        String[] parts = text.trim().split(" ", 2);
        try {
            String number = String.format(Locale.getDefault(), "%.1f", Double.parseDouble(parts[0].replace(',', '.')));
            return parts.length > 1 ? number + " " + parts[1] : number;
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /**
     * A 10-digit number as (800) 555-0100; other numbers as they are.
     */
    public static String formatPhoneNumber(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() != 10) {
            return phone;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /**
     * The dashboard, as the app's only screen.
     */
    public static void openHomeScreen() {
        HondaApplication app = HondaApplication.getInstance();
        app.startActivity(new Intent(app, DashBoardActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Starts the app again from the dashboard, for a screen that lost its state.
     */
    public static void restartApp(Activity activity) {
        openHomeScreen();
        activity.finish();
    }

    /**
     * A vehicle of the demo account: the app is in demo mode and the account has the vehicle.
     */
    public static boolean isDemoVehicle(String vin) {
        return isDemoMode() && StateNameResolver.getVehicleByVin(vin) != null;
    }

    /**
     * The demo account's home: the dashboard.
     */
    public static void showDemoHome() {
        openHomeScreen();
    }

    /**
     * This device's Android ID.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(HondaApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The fragment on top of the activity's screen: the last added one that is showing; null when none.
     */
    public static Fragment getCurrentFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /**
     * The app runs on a demo account (the setting app.demo), which can't change subscriptions.
     */
    public static boolean isDemoMode() {
        return Boolean.getBoolean("app.demo");
    }

    /**
     * The vehicle's subscriptions are run by another provider (e.g. "SXM"), whose agents enroll it.
     */
    public static boolean isAgentContactRequired(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        return vehicle != null && !"TELEMATICS".equalsIgnoreCase(vehicle.getServiceProvider());
    }

    /**
     * Offers to enroll the vehicle; Enroll starts the self enrollment at its subscription status.
     */
    public static void showSelfEnrollDialog(Activity activity, String vin) {
        new AlertDialogBuilder(activity).showWithTwoButtons(activity.getString(R.string.self_enroll_title),
                activity.getString(R.string.self_enroll_message), activity.getString(R.string.enroll_label),
                activity.getString(R.string.later_label),
                (dialog, which) -> activity.startActivity(new Intent(activity, SelfEnrollmentActivity.class).putExtra("VIN", vin)),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * The message for a request that failed without a reason to show.
     */
    public static String getDefaultErrorMessage(Activity activity) {
        return activity.getString(R.string.err_msg_generic);
    }

    /**
     * An address of the form name@domain.tld.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A US ZIP code: five digits.
     */
    public static boolean isValidZipCode(String zip) {
        return zip != null && zip.matches("[0-9]{5}");
    }

    /**
     * A Canadian postal code, letter-digit-letter digit-letter-digit, with or without the space.
     */
    public static boolean isValidPostalCode(String postalCode) {
        return postalCode != null && postalCode.matches("(?i)[A-Z][0-9][A-Z] ?[0-9][A-Z][0-9]");
    }

    /**
     * The code in upper case; a postal code typed without its space gets it ("K1A0B1" is "K1A 0B1").
     */
    public static String normalizePostalCode(String code) {
        String upper = code.toUpperCase(Locale.US);
        return upper.matches("[A-Z][0-9][A-Z][0-9][A-Z][0-9]") ? upper.substring(0, 3) + " " + upper.substring(3) : upper;
    }

    /**
     * Opens the guide that pairs the phone with the vehicle over Bluetooth.
     */
    public static void showBluetoothPairing(Activity activity, String vin) {
        activity.startActivity(new Intent(activity, BTPairingGuideActivity.class).putExtra("VIN", vin));
    }

    /**
     * How the backend last found the enrolling vehicle's sales record, e.g. "rdr not exist"; "" when
     * it has not said.
     */
    public static String getRdrStatus() {
        String status = AppSession.getInstance().getSubscription().getRdrStatus();
        return status == null ? "" : status;
    }

    /**
     * The value URL-encoded as UTF-8.
     */
    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hides the mismatch text and puts the three rule icons back to neutral.
     */
    public static void resetPinRuleViews(TextView mismatchText, ImageView rule1, ImageView rule2, ImageView rule3) {
        if (mismatchText != null) {
            mismatchText.setVisibility(View.GONE);
        }
        setRuleState(rule1, false, false);
        setRuleState(rule2, false, false);
        setRuleState(rule3, false, false);
    }

    /**
     * Rule 1: the PIN has exactly 4 digits.
     */
    public static void updatePinRule1(String pin, ImageView icon) {
        boolean passed = isFullPin(pin);
        setRuleState(icon, passed, !passed);
    }

    /**
     * Rule 2: the PIN is not one digit four times (1111); neutral until the PIN is complete.
     */
    public static void updatePinRule2(String pin, ImageView icon) {
        if (!isFullPin(pin)) {
            setRuleState(icon, false, false);
            return;
        }
        boolean passed = !pin.matches(AppConstants.PIN_REPEATED_DIGIT);
        setRuleState(icon, passed, !passed);
    }

    /**
     * Rule 3: the PIN is not a straight run up or down (0123, 1234, 4321); neutral until the PIN
     * is complete.
     */
    public static void updatePinRule3(String pin, ImageView icon) {
        if (!isFullPin(pin)) {
            setRuleState(icon, false, false);
            return;
        }
        boolean passed = !pin.matches(AppConstants.PIN_DIGIT_RUN);
        setRuleState(icon, passed, !passed);
    }

    private static boolean isFullPin(String pin) {
        return pin != null && pin.length() == PIN_LENGTH && TextUtils.isDigitsOnly(pin);
    }

    /**
     * activated = passed (green), selected = failed (red), neither = neutral (grey).
     */
    private static void setRuleState(ImageView icon, boolean activated, boolean selected) {
        if (icon != null) {
            icon.setActivated(activated);
            icon.setSelected(selected);
        }
    }

    /**
     * Builds, shows and returns the app's alert dialogs. An empty title gives a dialog without title.
     */
    public static class AlertDialogBuilder {
        private final Activity activity;

        public AlertDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        private AlertDialog.Builder newBuilder(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setMessage(message);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            return builder;
        }

        public AlertDialog showOkDialog(String title, String message, String okText,
                                        DialogInterface.OnClickListener ok) {
            return newBuilder(title, message).setPositiveButton(okText, ok).show();
        }

        /** Shows, and returns, an alert with one OK button. */
        public AlertDialog build(String message, String title, DialogInterface.OnClickListener ok) {
            return showDialog(message, title, ok);
        }

        public AlertDialog showWithTwoButtons(String title, String message, String positiveText, String negativeText,
                                              DialogInterface.OnClickListener positive,
                                              DialogInterface.OnClickListener negative) {
            return newBuilder(title, message)
                    .setPositiveButton(positiveText, positive)
                    .setNegativeButton(negativeText, negative)
                    .show();
        }

        public AlertDialog showThreeButtonDialog(String title, String message, String positiveText,
                                                 String neutralText, String negativeText,
                                                 DialogInterface.OnClickListener positive,
                                                 DialogInterface.OnClickListener neutral,
                                                 DialogInterface.OnClickListener negative) {
            return newBuilder(title, message)
                    .setPositiveButton(positiveText, positive)
                    .setNeutralButton(neutralText, neutral)
                    .setNegativeButton(negativeText, negative)
                    .show();
        }

        public AlertDialog showCancelDialog(String title, String message, String cancelText,
                                            DialogInterface.OnClickListener cancel) {
            return newBuilder(title, message).setNegativeButton(cancelText, cancel).show();
        }

        public AlertDialog showDialog(String message, String title, DialogInterface.OnClickListener ok) {
            return newBuilder(title, message).setPositiveButton(android.R.string.ok, ok).show();
        }
    }
}
