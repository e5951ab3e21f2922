/*
 * Loads the remote account-deletion form in a WebView by POSTing a form-encoded body built from
 * device, customer and selected-vehicle data. A custom web view client shows a progress dialog
 * while a page loads and reports each finished URL to the presenter. When a URL marks the request
 * as submitted, the client switches the menu from Cancel to Done. Privacy links open in an outside
 * app, and file inputs in the page go through the system chooser and come back in
 * onActivityResult. On destroy, the cache, history, form data and all cookies are cleared before
 * the WebView is destroyed.
 */
package com.ralvivia.common.module.user.deleteaccount.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.model.accountdeletion.CustomerInfoDeleteAccount;
import com.ralvivia.common.model.accountdeletion.FeedbackRequestDeleteAccount;
import com.ralvivia.common.model.accountdeletion.RequestDeleteAccount;
import com.ralvivia.common.model.custfeedback.DeviceInfo;
import com.ralvivia.common.model.custfeedback.VehicleInfo;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.Objects;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import base.BaseActivity;
import base.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import deleteaccountcontract.WebViewPresenter;
import deleteaccountcontract.WebViewView;
import deleteaccountutils.ActivityUtils;
import logging.AppLogger;
import androidx.core.content.ContextCompat;
import session.AppSession;

public class DeleteAccountWebViewFragment extends Fragment implements WebViewView {

    private WebView                webView;
    private MenuItem               doneMenuItem;
    private MenuItem               cancelMenuItem;
    /**
     * Holds the last URL that finished loading; it is passed to the presenter.
     */
    String                         currentUrl;
    private WebViewPresenter presenter;
    /**
     * A null value means no dialog has been created yet or the last one was dismissed. The weak
     * reference keeps this fragment from holding the dialog alive.
     */
    private WeakReference<ProgressDialogHelper> progressDialogRef;
    /**
     * Holds the page's pending file-input callback, which must receive exactly one answer before
     * it is dropped.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Pairs onPageStarted with onPageFinished or onReceivedError, so a series of redirects shows
     * one dialog and dismisses it once.
     */
    private boolean pageLoading = false;

    /**
     * The request code that onActivityResult matches for file chooser results.
     */
    private static final int FILE_CHOOSER_REQUEST = 100;

    /**
     * True when the dialog object still exists but is no longer showing, which lets
     * showProgressDialog replace it.
     */
    private boolean isProgressDialogGone() {
        return progressDialogRef != null && progressDialogRef.get() != null &&
                !progressDialogRef.get().isShowing();
    }

    /**
     * Builds a form-encoded form data string to send to Salesforce.
     *
     * @return form body as a fully encoded URL string.
     */
    private String buildRequestBody() throws JSONException {

        Gson gson = new Gson();
        FeedbackRequestDeleteAccount requestBody = new FeedbackRequestDeleteAccount();

        RequestDeleteAccount request = new RequestDeleteAccount();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setOs("Android " + Build.VERSION.RELEASE);
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setDeviceid(AppUtils.getDeviceId());
        deviceInfo.setModel(Build.MODEL);
        // getActivity() is dereferenced here before the null check below, so the fragment must be
        // attached when the body is built.
        TelephonyManager telephonyManager = (TelephonyManager)
                getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceInfo.setCarrier(telephonyManager.getNetworkOperatorName());
        }
        if (getActivity() != null) {
            deviceInfo.setAppname(getActivity().getString(R.string.app_name));
        }
        // The app version is a fixed literal, not read from the package.
        deviceInfo.setAppversion("5.2.2");
        request.setDeviceInfo(deviceInfo);

        CustomerInfoDeleteAccount customerInfo = new CustomerInfoDeleteAccount();
        // Assumes the session already holds the user profile; a missing link in this chain throws,
        // and onCreateView catches that.
        customerInfo.setFirstname(AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getFirstName());
        customerInfo.setLastname(AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getLastName());
        customerInfo.setEmail(HondaApplication.getInstance().getUserEmail());
        customerInfo.setHondaLinkEmail(HondaApplication.getInstance().getUserEmail());
        customerInfo.setCountry(AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getCountryCode());
        request.setCustomerInfo(customerInfo);

        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setTrim(AppUtils.getSelectedVehicle().getModelTrimTypeCode());
        vehicleInfo.setModelyear(AppUtils.getSelectedVehicle().getModelYear());
        vehicleInfo.setModel(AppUtils.getSelectedVehicle().getModelCode());
        vehicleInfo.setVin(AppUtils.getSelectedVehicle().getVIN());
        // Mileage stays "0" if any link in the odometer chain is missing or throws; the error is
        // logged and the body is still built.
        String mileage = "0";
        try {
            mileage =
                    AppSession.getInstance().getDashboardData().getVmRemoteDashBoardResponse().getOdoMeter()
                            .getOdoMeterValue();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        vehicleInfo.setMileage(mileage);
        vehicleInfo.setMake(AppUtils.getSelectedVehicle().getDivisionName());
        request.setVehicleInfo(vehicleInfo);

        requestBody.setRequest(request);

        String jsonString = gson.toJson(requestBody);
        // Reparsing the Gson output is where the declared JSONException can come from.
        JSONObject jsonObject = new JSONObject(jsonString);

        String encodedPostData = "";
        try {
            // The body is a single form field. For example, JSON {"a":1} is sent as
            // mobile_info=%7B%22a%22%3A1%7D.
            encodedPostData = "mobile_info" + "=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");

            AppLogger.getInstance().log("SampleApp", "Delete Account");
        } catch (final UnsupportedEncodingException urlEncodingException) {
            // If encoding fails, the body is returned as an empty string.
            AppUtils.logException(urlEncodingException);
        }

        return encodedPostData;
    }

    private String getFeedbackUrl() {
        return "https://support-portal.example/service/accountdeletion";
    }

    private void configureWebView(final WebView webView) {

        try {
            // A failure while setting the client or settings is logged, and the chrome client
            // below is still installed.
            webView.setWebViewClient(new DeleteAccountWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
        } catch (final Exception e) {
            AppUtils.logException(e);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {

                // An earlier callback still pending is answered with null before it is replaced,
                // because WebView expects each callback it hands out to be answered.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                fileCallback = filePathCallback;

                // The intent is built from the page's file input parameters, such as its accepted
                // types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the chooser, the callback is dropped and false is
                    // returned, so WebView does not wait for a result.
                    fileCallback = null;
                    AppLogger.getInstance().log("SampleApp", "Delete Account Webview: Cannot Open File Chooser");
                    return false;
                }
                return true;
            }
        });
    }

    private class DeleteAccountWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (pageLoading) {
                dismissProgressDialog();
                pageLoading = false;
            }

            currentUrl = url;
            // Called for every finished page, redirects included, not only the final one.
            presenter.onPageLoaded(currentUrl);

            // A URL carrying requeststatus=submitted switches the menu to the Done state.
            if (url.contains("requeststatus=submitted")) {
                showSubmittedState();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

            // Only the first start of a load sequence opens a dialog; later redirects find
            // pageLoading already true.
            if (!pageLoading) {
                showProgressDialog();
                pageLoading = true;
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            if (pageLoading) {
                dismissProgressDialog();
                pageLoading = false;
            }

            // Only a lost network stops the load and shows an alert; other errors just end the
            // spinner and let WebView show its default error handling.
            if (!AppUtils.isNetworkAvailable()) {
                webView.stopLoading();
                AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

            String url = request.getUrl().toString();
            AppLogger.getInstance().log("SampleApp", url);

            //Privacy links are opened outside the WebView.
            if (request.getUrl() != null && !TextUtils.isEmpty(url) && url.toLowerCase()
                    .contains("privacy")) {
                openExternalUrl(getActivity(), url);
                return true;
            }

            // Every other URL keeps the default handling and loads inside the WebView.
            return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    public static void openExternalUrl(Activity currentActivity, String url) {
        // ACTION_VIEW lets the system choose the app that opens the URL.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        currentActivity.startActivity(intent);
    }

    public static DeleteAccountWebViewFragment newInstance() {
        return new DeleteAccountWebViewFragment();
    }

    //Presenter
    public void attachPresenter(WebViewPresenter presenter) {
        this.presenter = presenter;
    }

    public void showSubmittedState() {
        // Does nothing until onPrepareOptionsMenu has captured the menu items; cancelMenuItem is
        // assumed to be set along with doneMenuItem.
        if (doneMenuItem != null) {

            if (getActivity() != null) {
                // The Done icon is tinted white with SRC_IN, which keeps the icon's shape and
                // replaces its colour.
                doneMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(
                        ContextCompat.getColor(getActivity(),
                                com.att.iot.retail.sdk.R.color.white),
                        PorterDuff.Mode.SRC_IN));
            }
            try {
                // The up arrow is hidden so that the Done item becomes the way to close the
                // screen. A failed cast or call here is logged, and the menu is still switched.
                if (getActivity() != null && ((BaseActivity) getActivity()).getSupportActionBar() != null) {
                    Objects.requireNonNull(((BaseActivity) getActivity()).getSupportActionBar())
                            .setDisplayHomeAsUpEnabled(false);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            doneMenuItem.setVisible(true);
            cancelMenuItem.setVisible(false);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialogRef != null && progressDialogRef.get() != null &&
                progressDialogRef.get().isShowing()) {
            progressDialogRef.get().dismiss();
            // Clearing the reference after dismissing lets the next showProgressDialog create a
            // new dialog.
            progressDialogRef = null;
        }
    }

    public void showProgressDialog() {
        // Because && binds before ||, a dialog is created when the activity is attached and no
        // dialog exists, or when an old dialog exists but is hidden; the second case does not
        // check the activity.
        if (getActivity() != null && progressDialogRef == null || isProgressDialogGone()) {
            // The dialog cannot be cancelled by back or by an outside touch, so it stays until a
            // page finishes or fails.
            progressDialogRef = new WeakReference<>(ProgressDialogHelper
                    .create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show());
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        this.attachPresenter((WebViewPresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View   view = inflater.inflate(R.layout.fragment_customer_feedback_web_view, container, false);
        webView = view.findViewById(R.id.wv_customer_feedback);
        // Needed so the Cancel and Done menu is inflated for this fragment.
        setHasOptionsMenu(true);
        configureWebView(webView);
        // When offline, nothing is posted and only an alert is shown.
        if (AppUtils.isNetworkAvailable()) {
            showProgressDialog();

            try {
                // postUrl sends the body as a POST. After URL encoding the body is plain ASCII, so
                // the platform charset used by getBytes gives the same bytes.
                webView.postUrl(getFeedbackUrl(), buildRequestBody().getBytes());
            } catch (Exception e) {
                // Any exception while building the body or posting it hides the spinner and leaves
                // the page blank.
                dismissProgressDialog();
                AppUtils.logException(e);
            }

        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // CookieManager is shared by the whole app process, so this removes cookies for every
        // WebView, not just this one. The flush persists the removal.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        webView.clearCache(true);
        webView.destroy();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through the activity's back handling, while Cancel and Done
            // close the screen through ActivityUtils.
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_cancel
                || item.getItemId() == R.id.action_done) {
            ActivityUtils.closeScreen(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_account_webview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu items are captured here for showSubmittedState. Done starts hidden, and Cancel
        // gets the close icon.
        doneMenuItem = menu.findItem(R.id.action_done);
        cancelMenuItem = menu.findItem(R.id.action_cancel);
        cancelMenuItem.setIcon(R.mipmap.close);
        doneMenuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter may not be bound yet when the fragment starts; in that case start is
        // skipped, and stop is skipped in the same way below.
        if (presenter == null) {
            return;
        }

        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter == null) {
            return;
        }

        presenter.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser's request code is handled. parseResult turns the result into file URIs,
        // or null on cancel, and the callback is cleared so the next chooser starts fresh.
        if(requestCode == FILE_CHOOSER_REQUEST) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                fileCallback = null;
            }
        }
    }
}
