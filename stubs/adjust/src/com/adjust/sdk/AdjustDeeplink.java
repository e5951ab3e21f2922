/*
 * Stand-in for the attribution SDK's AdjustDeeplink (com.adjust.sdk, v5), which no registry here
 * serves: the deep link that the app hands to the SDK.
 */
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    private final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
