package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.enrollment.fasttrackenrollment.view.activity.SXMSubscriptionStatusActivity;
import com.ralvivia.hondalink.connect.R;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * The web page where the owner manages the vehicle's subscriptions (the host's "VIN" extra). Done
 * closes it for the subscription status.
 */
public class SXMWebViewFragment extends PresenterFragment<LifecyclePresenter> {
    private WebView webView;

    public static SXMWebViewFragment newInstance() {
        return new SXMWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sxm_webview, container, false);
        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        return view;
    }

    public String getVin() {
        return requireActivity().getIntent().getStringExtra("VIN");
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    /** Closes the page and shows the subscription status in its after-the-web-page style. */
    public void onDoneClicked() {
        startActivity(new Intent(getActivity(), SXMSubscriptionStatusActivity.class)
                .putExtra("VIN", getVin())
                .putExtra(AppConstants.SXM_WEBVIEW_TAG, true));
        requireActivity().finish();
    }
}
