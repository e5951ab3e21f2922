package com.ralvivia.common.module.dtcu.onlinestore.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.LifecyclePresenter;
import base.PresenterFragment;

/**
 * The signed-on web page of the online subscription store for a vehicle (the host's "vin" extra,
 * else the vehicle the app works on), loaded by its presenter. The close icon and Next (done)
 * both leave the page.
 */
public class MyGarageSSOWebViewFragment extends PresenterFragment<LifecyclePresenter> {
    public static final String TAG = "MyGarageSSOWebViewFragment";
    private static final String ARG_VIN = "vin";

    private WebView webView;

    public static MyGarageSSOWebViewFragment newInstance(Bundle args) {
        MyGarageSSOWebViewFragment fragment = new MyGarageSSOWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The vehicle whose subscriptions the page is about; null when there is none. */
    public String getVin() {
        return AppUtils.getVin(getArguments(), ARG_VIN);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mygarage_sso, container, false);
        webView = view.findViewById(R.id.webView_mygarage_sso);
        // Links on the page open in this web view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setHasOptionsMenu(true);
        return view;
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_next) {
            requireActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
