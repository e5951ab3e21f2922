package com.ralvivia.common.constants;

import java.util.regex.Pattern;

/**
 * Constants shared across the app.
 */
public final class AppConstants {

    /** One digit four times, as in 1111: the PIN rule 2 forbids. */
    public static final String PIN_REPEATED_DIGIT = "(\\d)\\1{3}";

    /** A straight run of digits up or down, as in 1234 or 4321: the PIN rule 3 forbids. */
    public static final String PIN_DIGIT_RUN = "0123|1234|2345|3456|4567|5678|6789|9876|8765|7654|6543|5432|4321|3210";

    /**
     * PINs that the rules forbid: one digit four times (1111) or a straight run up or down (1234,
     * 4321). A PIN that matches is refused.
     */
    public static final Pattern PIN_INPUT_PATTERN = Pattern.compile(
            PIN_REPEATED_DIGIT + "|" + PIN_DIGIT_RUN);

    /** Set when a PIN request answered; the next Back on the PIN screens returns to the first step. */
    public static boolean ENROLLMENT_API_FAILURE;

    /** Boolean extra of the subscription status: opened from the subscription web page. */
    public static final String SXM_WEBVIEW_TAG = "sxm_webview";

    /** Upper-case Bluetooth names of the head units whose connection starts the microserver. */
    public static final String[] DEVICE_MODEL_NAME_LIST = {"CAR MULTIMEDIA", "HEAD UNIT"};

    /** The charge level, in percent, that a new charge schedule charges to. */
    public static final int DEFAULT_TARGET_CHARGE_VALUE = 80;

    /** The battery preconditioning command that starts it (prepares the battery for a DC fast charge); 1 stops it. */
    public static final int CMD_PREP_FAST_CHARGE = 0;

    private AppConstants() {
    }

    /** The kind of failure behind an error that a screen shows. */
    public enum ErrorCode {
        SSL_HANDSHAKE_EXCEPTION,
        OTHER_EXCEPTION
    }

    /** Where a screen was opened from (the "accessed_from" extra); NONE when the extra is absent. */
    public enum AccessSource {
        NONE,
        DASHBOARD,
        MAP
    }
}
