/*
 * WebView that hands each scroll position change to an optional listener, after the base class has
 * handled it.
 */
package com.ralvivia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView{
    private OnScrollChangedCallback onScrollChangedCallback;
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set this is a no-op. The arguments are the new and old horizontal and
        // vertical scroll offsets.
        if (this.onScrollChangedCallback != null) this.onScrollChangedCallback.onScrolled(l, t, oldl, oldt);
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the webview
     */
    public interface OnScrollChangedCallback {
        public void onScrolled(int l, int t, int oldl, int oldt);
    }
}
