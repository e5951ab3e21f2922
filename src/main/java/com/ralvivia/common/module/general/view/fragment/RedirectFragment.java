package com.ralvivia.common.module.general.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.hondalink.connect.R;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * The web page that a redirect opens (the host's "url" extra), kept with where it was opened from.
 * Its presenter loads the page; a page that can't be opened shows a message instead. Cancel closes
 * the screen.
 */
public class RedirectFragment extends PresenterFragment<LifecyclePresenter> {
    private static final String ARG_URL = "url";
    private static final String ARG_ACCESSED_FROM = "accessed_from";

    private WebView webView;
    private View unavailableText;

    public static RedirectFragment newInstance(String url, AppConstants.AccessSource accessedFrom) {
        RedirectFragment fragment = new RedirectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putSerializable(ARG_ACCESSED_FROM, accessedFrom);
        fragment.setArguments(args);
        return fragment;
    }

    public String getUrl() {
        return requireArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redirect, container, false);
        webView = view.findViewById(R.id.webView_redirect);
        unavailableText = view.findViewById(R.id.txt_redirect_unavailable);
        // Links on the page open in this web view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setHasOptionsMenu(true);
        return view;
    }

    public void loadPage(String url) {
        unavailableText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /** Shows that the page can't be opened, in place of the web view. */
    public void showPageUnavailable() {
        webView.setVisibility(View.GONE);
        unavailableText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            requireActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
