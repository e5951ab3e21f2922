/*
 * Keeps small values between runs in one private preferences file. Each method opens that same
 * file, so any getter reads back what any overload wrote. Writes use apply(), which updates memory
 * at once and saves to disk in the background without reporting failure.
 */
package com.ralvivia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivia.common.app.HondaApplication;

/**
 * The app's own preferences: small values that screens keep between runs.
 */
public final class SharedPreferencesUtility {
    private static final String NAME = "app_preferences";

    private SharedPreferencesUtility() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application instance as context, so callers with no screen at hand can still write.
     */
    public static void putOnSharedPreference(String key, String value) {
        preferences(HondaApplication.getInstance()).edit().putString(key, value).apply();
    }

    public static void putOnSharedPreference(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putOnSharedPreference(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** The text kept under the key; "" when none. */
    public static String getStringFromSharedPreferences(String key) {
        return preferences(HondaApplication.getInstance()).getString(key, "");
    }

    public static boolean getBooleanFromSharedPreferences(String key, Context context) {
        // A key never set gives false, so a fresh install counts as not having accepted the terms
        // in AppUtils.isTermsAccepted.
        return preferences(context).getBoolean(key, false);
    }
}
