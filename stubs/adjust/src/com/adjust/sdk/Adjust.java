/*
 * Stand-in for the attribution SDK's Adjust entry point (com.adjust.sdk, v5), which no registry
 * here serves: the deep link calls the app makes. Attribution is an outside service, so a
 * processed link is written to Android's Log instead of being sent; a link to resolve is handed
 * back as it is, at once, on the caller's thread (the SDK would ask its servers for the long link
 * behind an attribution short link).
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public final class Adjust {
    private static final String TAG = "AdjustStandIn";

    private Adjust() {
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Log.i(TAG, "deep link processed: " + deeplink.getUrl());
    }

    public static void processAndResolveDeeplink(AdjustDeeplink deeplink, Context context, OnDeeplinkResolvedListener listener) {
        Log.i(TAG, "deep link processed and resolved: " + deeplink.getUrl());
        listener.onDeeplinkResolved(deeplink.getUrl().toString());
    }
}
