package presenter;

import android.net.Uri;
import android.text.TextUtils;

import com.ralvivia.common.module.general.view.fragment.RedirectFragment;

import base.LifecyclePresenter;
import logging.AppLogger;

/**
 * Loads the redirect's page into its screen when the screen first shows (coming back to the screen
 * keeps the page where the owner left it). Only a web address (http or
 * https) is loaded; a missing or other address shows that the page can't be opened.
 */
public class RedirectPresenter implements LifecyclePresenter {
    private static final String TAG = "Redirect";

    private final RedirectFragment fragment;
    private boolean started;

    public RedirectPresenter(RedirectFragment fragment) {
        this.fragment = fragment;
        fragment.setPresenter(this);
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        String url = fragment.getUrl();
        if (isWebAddress(url)) {
            AppLogger.getInstance().log(TAG, "loading " + url);
            fragment.loadPage(url);
        } else {
            AppLogger.getInstance().log(TAG, "no page to load: " + url);
            fragment.showPageUnavailable();
        }
    }

    @Override
    public void stop() {
    }

    private static boolean isWebAddress(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
