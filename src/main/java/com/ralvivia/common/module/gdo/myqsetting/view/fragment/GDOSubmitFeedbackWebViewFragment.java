/*
 * Loads a feedback web form by POSTing URL-encoded device, customer and vehicle details, gathered
 * from the session and the platform, when the view is created. An inner WebViewClient uses the
 * pageLoading flag to show and dismiss one progress dialog per load, reports each finished URL to
 * the presenter, and switches the menu to a done state once the URL marks the form as submitted. A
 * WebChromeClient holds one pending file-chooser callback until onActivityResult delivers the
 * picked files. The presenter arrives through setPresenter and is started and stopped with the
 * fragment; onDestroy wipes web data and cookies.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.fragment;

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

import androidx.annotation.NonNull;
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Objects;

import base.BaseActivity;
import base.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;


import deleteaccountutils.ActivityUtils;
import feedback.FeedbackPresenter;
import feedback.FeedbackView;

import session.AppSession;

import logging.AppLogger;

import androidx.core.content.ContextCompat;

public class GDOSubmitFeedbackWebViewFragment extends Fragment implements FeedbackView {

    private WebView webView;
    /**
     * True from a page start until its finish or error, so repeated start callbacks during one
     * load show the spinner only once.
     */
    private boolean pageLoading = false;
    /**
     * The dialog is held weakly so it does not keep the activity alive; after a dismiss the
     * reference is set to null so showProgress can build a new one.
     */
    private WeakReference progressDialogRef;
    /**
     * Null until setPresenter runs; onStart and onStop return early in that case.
     */
    private FeedbackPresenter presenter;
    /**
     * The last URL reported by onPageFinished.
     */
    String currentUrl;
    /**
     * Holds at most one pending file-chooser callback, which is answered once with the chosen
     * files or with null and then cleared.
     */
    private ValueCallback fileCallback;
    /**
     * Captured in onPrepareOptionsMenu and null until the menu is prepared, which
     * showSubmittedState checks.
     */
    private MenuItem doneMenuItem;
    private MenuItem cancelMenuItem;

    /**
     * onPageStarted on WebViewClient shows the spinner once and onPageFinished dismisses it.
     *
     * @return true if the spinner has been dismissed before.
     */
    private boolean hasDismissedDialog() {
        // A reference whose dialog is no longer showing counts as dismissed; a null reference or a
        // collected dialog does not.
        return progressDialogRef != null && progressDialogRef.get() != null && !((ProgressDialogHelper) progressDialogRef.get()).isShowing();
    }

    /**
     * Builds the nested request model, serialises it with Gson, re-parses it into a JSONObject,
     * then URL-encodes the text as the single form field mobile_info, ready for postUrl. A
     * JSONException from the re-parse goes to the caller; an encoding failure returns an empty
     * string.
     */
    private String buildRequestBody() throws JSONException {
        Gson gson = new Gson();
        FeedbackRequestDeleteAccount feedbackRequestDeleteAccount = new FeedbackRequestDeleteAccount();
        RequestDeleteAccount requestDeleteAccount = new RequestDeleteAccount();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setOs("Android " + Build.VERSION.RELEASE);
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setDeviceid(AppUtils.getDeviceId());
        deviceInfo.setModel(Build.MODEL);

        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Carrier is read only when the telephony service exists and is otherwise left unset.
        if (manager != null) {
            deviceInfo.setCarrier(manager.getNetworkOperatorName());
        }
        if (getActivity() != null) {
            deviceInfo.setAppname(getActivity().getString(R.string.app_name));
        }
        deviceInfo.setAppversion("5.2.2");
        requestDeleteAccount.setDeviceInfo(deviceInfo);

        CustomerInfoDeleteAccount customerInfo = new CustomerInfoDeleteAccount();
        customerInfo.setFirstname(AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getFirstName());
        customerInfo.setLastname(AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getLastName());
        customerInfo.setEmail(HondaApplication.getInstance().getUserEmail());
        customerInfo.setHondaLinkEmail(HondaApplication.getInstance().getUserEmail());
        customerInfo.setCountry(AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getCountryCode());

        requestDeleteAccount.setCustomerInfo(customerInfo);

        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setTrim(AppUtils.getSelectedVehicle().getModelTrimTypeCode());
        vehicleInfo.setModelyear(AppUtils.getSelectedVehicle().getModelYear());
        vehicleInfo.setModel(AppUtils.getSelectedVehicle().getModelCode());
        vehicleInfo.setVin(AppUtils.getSelectedVehicle().getVIN());

        // Any exception along the dashboard chain, such as a null link, is logged and the mileage
        // becomes "0".
        String odometerReading = "";
        try {
            odometerReading = AppSession.getInstance().getDashboardData().getVmRemoteDashBoardResponse().getOdoMeter().getOdoMeterValue();
        } catch (Exception e) {
            AppUtils.logException(e);
            odometerReading =  "0";
        }

        vehicleInfo.setMileage(odometerReading);
        vehicleInfo.setMake(AppUtils.getSelectedVehicle().getDivisionName());
        requestDeleteAccount.setVehicleInfo(vehicleInfo);

        feedbackRequestDeleteAccount.setRequest(requestDeleteAccount);

        String json = gson.toJson(feedbackRequestDeleteAccount);
        JSONObject jsonObject = new JSONObject(json);
        String encodedPostData ="";
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch branch is not
            // expected to run; if it did, an empty body would be posted.
            encodedPostData = "mobile_info=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
            AppLogger.getInstance().log("CompanionApp","Submit Feedback");
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
        }
        return encodedPostData;
    }


    private String getFeedbackUrl() {
        return "https://crm.example/service/feedbackw2c";
    }

    private void configureWebView(WebView webView) {
        try {
            webView.setWebViewClient(new FeedbackWebClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {

                // The web view waits for each callback to be answered, so a still-pending one is
                // closed with null before the new one is stored.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

                fileCallback = callback;

                Intent intent = params.createIntent();
                // Request code 100 is matched in onActivityResult. When no app can handle the
                // chooser intent, the callback is dropped and false tells the web view that no
                // chooser was shown.
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    fileCallback = null;
                    AppLogger.getInstance().log("CompanionApp","Submit Feedback Webview: Cannot Open File Chooser");
                    return false;
                }
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // parseResult turns the result code and intent into a Uri array, or null on cancel;
        // clearing the callback afterwards lets the next chooser start fresh.
        if(requestCode == 100) {
            if (fileCallback != null) {
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }


    private class FeedbackWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // Only the first finish after a start dismisses the spinner; later finishes from the
            // same load see pageLoading already false.
            if(pageLoading) {
                dismissProgress();
                pageLoading = false;
            }

            currentUrl = url;
            presenter.onUrlChanged(currentUrl);

            // A finished URL containing requeststatus=submitted marks a completed submission, and
            // Cancel is then swapped for Done in the menu.
            if(url.contains("requeststatus=submitted")) {
                GDOSubmitFeedbackWebViewFragment.this.showSubmittedState();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (!pageLoading) {
                showProgress();
                pageLoading = true;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (pageLoading) {
                dismissProgress();
                pageLoading = false;
            }

            // Only connectivity is checked. With no network the load is stopped and an alert is
            // shown; any other error leaves the page as the web view renders it.
            if(!AppUtils.isNetworkAvailable()) {
                webView.stopLoading();
                AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label),
                        getString(R.string.netwok_label));
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AppLogger.getInstance().log("CompanionApp",url);

            // Any URL whose lowercase form contains privacy is handed to another app through
            // ACTION_VIEW, and returning true stops the web view from loading it; other URLs get
            // the default handling.
            if(request.getUrl() != null && !TextUtils.isEmpty(url) &&
                    url.toLowerCase().contains("privacy")) {
                // Privacy links are opened outside the web view
                openExternalUrl(getActivity(), url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Static, so the caller passes the activity; the URI goes to whichever app handles ACTION_VIEW
     * for it.
     */
    public static void openExternalUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    public static GDOSubmitFeedbackWebViewFragment newInstance() {
        return new GDOSubmitFeedbackWebViewFragment();
    }

    public void attachPresenter(FeedbackPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_feedback_web_view, container, false);
        webView = rootView.findViewById(R.id.wv_customer_feedback);
        setHasOptionsMenu(true);
        configureWebView(webView);
        // With no network the form is never requested and no spinner appears. Otherwise the
        // spinner is raised before postUrl, and here it is dismissed only if building the body
        // throws.
        if (!AppUtils.isNetworkAvailable()) {

            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label),
                    getString(R.string.netwok_label));

        } else {
            showProgress();
            try {
                // postUrl sends the bytes as a form-encoded POST body; the encoded text is ASCII,
                // so the default charset of getBytes does not change it.
                webView.postUrl(getFeedbackUrl(), buildRequestBody().getBytes());
            } catch (Exception e) {
                dismissProgress();
                AppUtils.logException(e);
            }
        }

        return rootView;
    }

    public void showSubmittedState() {

        // Does nothing until onPrepareOptionsMenu has captured the items. After that it tints the
        // done icon white, hides the up arrow so Done is the exit, and shows Done in place of
        // Cancel.
        if(doneMenuItem != null) {
            if (getActivity() != null) {
                doneMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), com.att.iot.retail.sdk.R.color.white), PorterDuff.Mode.SRC_IN));
            }
            try{
                if (getActivity() != null && ((BaseActivity) getActivity()).getSupportActionBar()!=null) {
                    Objects.requireNonNull(((BaseActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                }
            }catch (Exception e){
                AppUtils.logException(e);
            }
            doneMenuItem.setVisible(true);
            cancelMenuItem.setVisible(false);
        }
    }
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((FeedbackPresenter) presenter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setPresenter may not have run yet; without a presenter, start and stop are skipped.
        if(presenter == null) {
            return;
        }
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(presenter == null) {
            return;
        }
        presenter.stop();
    }

    public void dismissProgress() {

        // Only a dialog that is showing is dismissed and its reference cleared; a hidden dialog
        // keeps its reference, which showProgress treats as dismissed and replaces.
        if (progressDialogRef != null && progressDialogRef.get() != null && ((ProgressDialogHelper) progressDialogRef.get()).isShowing()) {
            ((ProgressDialogHelper) progressDialogRef.get()).dismiss();
            progressDialogRef = null;
        }
    }

    public void showProgress() {
        // A new dialog is built when none exists and an activity is attached, or when the old one
        // has stopped showing; a dialog that is still up is left alone, so repeated calls create
        // only one.
        if ((getActivity() != null && progressDialogRef == null) || hasDismissedDialog()) {
            progressDialogRef = new WeakReference<>(ProgressDialogHelper.create(new WeakReference<Context>(getActivity()), R.style.ProgressDialogStyle)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .build());
        }
    }

    @Override
    public void onDestroy() {

        // Cache, history, form data and all cookies are cleared before the web view is destroyed,
        // so the next visit starts without this form's stored data.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        webView.clearCache(true);
        webView.destroy();
        dismissProgress();

        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each preparation hides Done and sets the close icon on Cancel; showSubmittedState then
        // switches the items once the form is submitted.
        doneMenuItem = menu.findItem(R.id.action_done);
        cancelMenuItem = menu.findItem(R.id.action_cancel);

        cancelMenuItem.setIcon(R.mipmap.close);
        doneMenuItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_account_webview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through the activity's back handling, and Done and Cancel both close the screen
        // through ActivityUtils; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if(item.getItemId() == R.id.action_done || item.getItemId() == R.id.action_cancel) {
            // Done and Cancel close the form, as they do on the deletion request form.
            ActivityUtils.closeScreen(this.requireActivity());
        }
        return super.onOptionsItemSelected(item);
    }
}
