package com.ralvivia.hondalink.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the web-form tests read from a form screen: the mobile_info it posted (kept by the
 * PostedWebView shadow, which the tests name in their config) and the page callbacks that
 * Robolectric's WebView never makes by itself.
 */
public final class WebForms {

    private WebForms() {
    }

    /** Robolectric's WebView, keeping the body of the last post. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        private byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.postData = postData;
        }
    }

    /** The "request" object of the mobile_info that the form posted. */
    public static JSONObject postedRequest(Activity activity) throws Exception {
        PostedWebView webView = Shadow.extract(activity.findViewById(R.id.wv_customer_feedback));
        String body = new String(webView.postData, StandardCharsets.UTF_8);
        String encoded = body.substring("mobile_info=".length());
        return new JSONObject(URLDecoder.decode(encoded, StandardCharsets.UTF_8)).getJSONObject("request");
    }

    public static void pageFinished(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.wv_customer_feedback);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** Whether the form let the WebView follow the link (false) or took it over (true). */
    public static boolean linkTaken(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.wv_customer_feedback);
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }
}
