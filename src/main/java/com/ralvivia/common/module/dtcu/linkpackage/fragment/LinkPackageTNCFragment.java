/*
 * Shows the terms and conditions for a vehicle's link package in a web view, with an accept button
 * that sends the acceptance through the presenter. The presenter must be set before the view is
 * created, since onCreateView loads its terms address right away. The host activity is expected to
 * implement TncFragmentListener. Progress is shown when a page starts loading or when accept is
 * tapped, and hidden when a page finishes. Both loading and accepting first check for a network
 * and raise an alert when there is none.
 */
package com.ralvivia.common.module.dtcu.linkpackage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.CustomWebView;
import com.ralvivia.hondalink.connect.R;

import base.TncView;

import linkpackage.LinkPackageTncPresenter;
import linkpackage.TncFragmentListener;

public class LinkPackageTNCFragment extends Fragment implements TncView, View.OnClickListener {

    private String vin;
    private String launchMode;
    private CustomWebView webView;
    private Button acceptButton;
    /**
     * Stays null when the host does not implement TncFragmentListener; every use checks for that.
     */
    private TncFragmentListener listener;
    private LinkPackageTncPresenter presenter;

    private void readArguments() {
        if (getArguments() != null) {
            vin = getArguments().getString("VIN");
            // The launch mode decides whether the accept button is shown.
            launchMode = getArguments().getString("key_intent_launch_mode");
        }
    }

    /**
     * Progress is shown before the request is sent. When offline, only the network alert appears
     * and the presenter is not called.
     */
    private void handleAccept() {
        if (AppUtils.isNetworkAvailable()) {
            if (listener != null) {
                listener.showProgress();
            }
            presenter.acceptTerms(vin);
        } else {
            showNetworkError();
        }
    }

    /** Loads the terms page; its start and finish show and hide the host's progress. */
    private void loadTerms() {
        if (AppUtils.isNetworkAvailable()) {
            webView.loadUrl(presenter.getTermsUrl(vin));
        } else {
            showNetworkError();
        }
    }

    /** The presenter that gives the terms' address and posts the acceptance; set before the view is created. */
    public void setPresenter(LinkPackageTncPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Must run after readArguments, since the button's visibility depends on launchMode. It also
     * sets up the web client before loadTerms so that the first page start is caught.
     */
    private void bindViews(View container) {
        webView = container.findViewById(R.id.wv_tccontent);
        acceptButton = container.findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        updateAcceptButton();
        setupWebView();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().getJavaScriptCanOpenWindowsAutomatically();
        webView.getSettings().setUseWideViewPort(true);
        // The web view is hidden while a page loads and shown again when it finishes, paired with
        // the host's progress display.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.showProgress();
                }
            }
        });
    }

    private void updateAcceptButton() {
        // Comparing from the literal keeps a null launchMode from throwing; null or any other mode
        // shows the button.
        if ("launch_mode_active_subscription".equalsIgnoreCase(launchMode)) {
            acceptButton.setVisibility(View.GONE);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (listener != null) {
            listener.hideProgress();
        }
    }

    public void showNetworkError() {
        if (getActivity() != null) {
            // Skipped when the fragment is detached, since the alert needs an activity.
            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the exception is logged and listener stays
        // null, so progress calls become no-ops.
        try {
            listener = (TncFragmentListener) context;
        } catch (ClassCastException e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap while detached is ignored, so no acceptance is sent without an activity.
        if (getActivity() != null && view.getId() == R.id.btn_accept) {
            handleAccept();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: arguments, then views and web client, then the page load.
        View view = inflater.inflate(R.layout.fragment_termsandcondition, container, false);
        readArguments();
        bindViews(view);
        loadTerms();
        return view;
    }

    @Override
    public void onDestroy() {
        // Passing true clears the web view's disk cache as well as memory, so the terms are
        // fetched again on the next visit.
        webView.clearCache(true);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
