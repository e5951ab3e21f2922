/*
 * Stand-in for the attribution SDK's AdjustLinkResolution (com.adjust.sdk, v5). The SDK follows a
 * short link on one of the given domains over the network to the link that it stands for; this
 * stand-in reaches no network: a short link on those domains resolves to itself, and any other
 * link is handed back unchanged, as the SDK does. The callback runs at once, on the caller's thread.
 */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public final class AdjustLinkResolution {

    public interface AdjustLinkResolutionCallback {
        void resolvedLinkCallback(Uri resolvedLink);
    }

    private AdjustLinkResolution() {
    }

    public static void resolveLink(String url, String[] resolveUrlSuffixArray, AdjustLinkResolutionCallback callback) {
        Uri link = Uri.parse(url);
        String host = link.getHost();
        boolean shortLink = false;
        for (String suffix : resolveUrlSuffixArray) {
            shortLink |= host != null && host.endsWith(suffix);
        }
        Log.i("AdjustStandIn", (shortLink ? "short link resolved locally: " : "not a short link: ") + url);
        callback.resolvedLinkCallback(link);
    }
}
