/*
 * Shows the screen that explains how a home charging location is set, and lets the user start a
 * vehicle locate command from its one button. A tap calls the presenter's locateVehicle with
 * request code 1003. The PIN that comes back in onActivityResult is wrapped in a CommandRequest
 * and sent through submitPinRequest. The presenter reports back through the SetLocationView
 * callbacks, which hide progress and pass success or failure on to the SetLocationListener
 * captured in onAttach, or route error messages to the matching alert dialog. The presenter is
 * started and stopped with the fragment's onStart and onStop, so it must be injected through
 * setPresenter or setLocationPresenter before then for that to happen.
 */
package com.ralvivia.common.module.dtcu.chargeschedule.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.SetHomeLocationActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import logging.AppLogger;

import analytics.AnalyticsTracker;

import contract.SetLocationListener;
import contract.SetLocationPresenter;
import contract.SetLocationView;

import command.CommandRequest;
import session.AppSession;
import androidx.core.content.ContextCompat;

public class SetHomeLocationFragment extends Fragment implements SetLocationView, View.OnClickListener {
    private boolean pendingCommand = false;
    /**
     * Injected from outside and null until setPresenter or setLocationPresenter is called, which
     * is why onStart and onStop check it.
     */
    private SetLocationPresenter presenter;

    /**
     * Set in onAttach only when the host is SetHomeLocationActivity; the progress and result
     * callbacks dereference it without a null check, so the fragment relies on that host.
     */
    private SetLocationListener listener;

    /**
     * A non-empty message is matched against known error texts in showCommandError. A null or
     * empty one falls back to the generic location-not-retrieved alert and reports the same title
     * and body to analytics with the current VIN.
     */
    private void handleError(String message) {
        if (!TextUtils.isEmpty(message)) {
            showCommandError(message);
        } else {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.find_my_car_loading_error_title), getActivity().getString(R.string.location_not_retrieved_try_label));
                AnalyticsTracker.getInstance().trackError("error", "Dashboard", getActivity().getString(R.string.find_my_car_loading_error_title), getActivity().getString(R.string.location_not_retrieved_try_label), AppUtils.getCurrentVehicle().getVIN());
            }
        }
    }

    /**
     * Request code 1003 is the value onActivityResult checks before reading the returned PIN, so
     * the two must change together; "cfl" is also the command name submitPin puts in the request.
     */
    private void locateMyVehicle() {
        presenter.locateVehicle(getActivity(), 1003, "cfl", AppUtils.getCurrentVehicle().getVIN(), false);
    }

    /**
     * Compares the message case-insensitively and in order against literals and localized strings,
     * so a text equal to a string resource is recognised only in the current locale's translation.
     * The first match decides the dialog; anything unmatched is logged and shown verbatim under
     * the command-failed title.
     */
    private void showCommandError(String message) {
        if (getActivity() != null) {
            if ("Account locked".equalsIgnoreCase(message)) {
                showAccountLockedDialog();
            } else if (getActivity().getString(R.string.remote_error_invalid_pin).equalsIgnoreCase(message)
                    || "Invalid Pin".equalsIgnoreCase(message)) {
                AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.text_remote_command_failed_message), getActivity().getString(R.string.remote_error_invalid_pin));
            } else if (getActivity().getString(R.string.vehicle_locator_invalid_pin).equalsIgnoreCase(message)) {
                // Unlike the other branches, closing this dialog also finishes the host activity
                // through dismissAndFinish.
                new AppUtils.AlertDialogBuilder(getActivity()).showDialog(getActivity().getString(R.string.vehicle_locator_invalid_pin), getActivity().getString(R.string.text_remote_command_failed_message), (dialog, which) -> dismissAndFinish(dialog, which));
            } else if ("find_my_car_vehicle_moving".equalsIgnoreCase(message)) {
                // Same alert and analytics report as the empty-message path in handleError.
                AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.find_my_car_loading_error_title), getActivity().getString(R.string.location_not_retrieved_try_label));
                AnalyticsTracker.getInstance().trackError("error", "Dashboard", getActivity().getString(R.string.find_my_car_loading_error_title), getActivity().getString(R.string.location_not_retrieved_try_label), AppUtils.getCurrentVehicle().getVIN());
            } else if ("0001-01-2026".equalsIgnoreCase(message)) {
                // error code for the 10 minute rule
                AppUtils.showAlertDialog(getActivity(), "", getActivity().getString(R.string.vehicle_locator_10_mins_error_bev3));
                // Reported as an analytics event rather than an error, with no title.
                AnalyticsTracker.getInstance().trackEvent("Alert - 10 Minute Rule", "", "Title Not Provided", getActivity().getString(R.string.vehicle_locator_10_mins_error_bev3), "");
            } else {
                AppLogger.getInstance().log("VehicleApp", message);
                if (getActivity() != null) {
                    AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.text_remote_command_failed_message), message);
                }
            }
        }
    }

    /**
     * Builds the three-item description: each string resource becomes a SpannableString with a
     * BulletSpan over its whole length and a gap width of 60 pixels. TextUtils.concat joins them
     * and keeps the spans.
     */
    private void setupViews(View view) {
        setupToolbar(view.findViewById(R.id.toolbar_summary));
        Button btnLocateVehicle = view.findViewById(R.id.btn_locate_my_vehicle);
        TextView txtHomeDescription = view.findViewById(R.id.txt_set_home_location_description);
        CharSequence description1 = getText(R.string.bulleted_list_home_charge_schedule_1);
        SpannableString bulletedTxt1 = new SpannableString(description1);
        bulletedTxt1.setSpan(new BulletSpan(60), 0, description1.length(), 0);

        CharSequence description2 = getText(R.string.bulleted_list_home_charge_schedule_2);
        SpannableString bulletedTxt2 = new SpannableString(description2);
        bulletedTxt2.setSpan(new BulletSpan(60), 0, description2.length(), 0);

        CharSequence description3 = getText(R.string.bulleted_list_home_charge_schedule_3);
        SpannableString bulletedTxt3 = new SpannableString(description3);
        bulletedTxt3.setSpan(new BulletSpan(60), 0, description3.length(), 0);

        txtHomeDescription.setText(TextUtils.concat(bulletedTxt1, bulletedTxt2, bulletedTxt3));
        // The fragment itself is the click listener; onClick filters by the button id.
        btnLocateVehicle.setOnClickListener(this);
    }

    /**
     * Used as the invalid-PIN dialog's button handler: it dismisses the dialog first, then closes
     * the host activity.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        getActivity().finish();
    }

    private void goBack(View view) {
        getActivity().onBackPressed();
    }

    public static SetHomeLocationFragment newInstance() {
        return new SetHomeLocationFragment();
    }

    /**
     * Progress is shown before the request is sent; it is hidden later by onError or by the
     * success and failure callbacks. The request carries the current vehicle's VIN, the same "cfl"
     * command as locateMyVehicle, and the PIN exactly as received.
     */
    private void submitPin(String pin) {
        showLoading();

        CommandRequest req = new CommandRequest();
        req.setVin(AppUtils.getCurrentVehicle().getVIN());
        req.setCommand("cfl");
        req.setPin(pin);

        presenter.submitPinRequest(req);
    }

    /**
     * Builds a message that ends with the support link and makes only the link text clickable.
     * indexOf finds where the link starts in the message, and the span covers link.length()
     * characters from there.
     */
    private void showAccountLockedDialog() {
        if (getActivity() != null) {
            String message = getActivity().getString(R.string.sxm_remote_error_locked_body) + AppUtils.getLockedLink(getActivity(), AppUtils.getCurrentVehicle().getVIN());
            String link = AppUtils.getLockedLink(getActivity(), AppUtils.getCurrentVehicle().getVIN());
            SpannableString spanTxt = new SpannableString(message);
            // Tapping the link finishes the host activity and asks the presenter to open the same
            // link.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    getActivity().finish();
                    presenter.openLockedSupport(getActivity(), AppUtils.getLockedLink(getActivity(), AppUtils.getCurrentVehicle().getVIN()));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link is drawn without an underline, in the app's term_condition_color.
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.term_condition_color));
                }
            };
            spanTxt.setSpan(clickableSpan, message.indexOf(link), message.indexOf(link) + link.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(spanTxt).setNegativeButton(android.R.string.ok, null)
                    .show();
            // The message view is looked up only after show(), since the dialog builds its views
            // then. Without LinkMovementMethod the clickable span would not receive taps.
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Installs the layout's toolbar as the activity's action bar, with a back arrow and a title.
     * The host must be an AppCompatActivity because the cast is unchecked. Nothing is set up when
     * the toolbar is missing or the fragment is detached.
     */
    private void setupToolbar(Toolbar toolBar) {
        if (toolBar != null && getActivity() != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            toolBar.setNavigationOnClickListener(view -> goBack(view));
            appCompatActivity.setTitle(getString(R.string.txt_set_home_charge_location));
        }
    }

    /**
     * Hides progress, then forwards the result to the host listener.
     */
    @Override
    public void onLocationSetSuccess() {
        hideLoading();
        listener.onLocationSetSuccess();
    }

    /**
     * The message argument is not used; the shared no-network alert is shown instead.
     */
    @Override
    public void showNoNetworkAlert(String message) {
        if (getActivity() != null) {
            AppLogger.getInstance().log("VehicleApp", "showNoNetworkAlert");
            AppUtils.showNoNetworkAlert(getActivity());
        }
    }

    /**
     * The presenter set here is started on the next onStart.
     */
    public void setLocationPresenter(SetLocationPresenter setLocationPresenter) {
        this.presenter = setLocationPresenter;
    }

    @Override
    public void onLocationSetFailure() {
        hideLoading();
        listener.onLocationSetFailure();
    }

    /**
     * The progress UI belongs to the host; this method and showLoading only forward to the
     * listener.
     */
    public void hideLoading() {
        listener.hideProgress();
    }

    public void showLoading() {
        listener.showProgress();
    }

    /**
     * Marks a remote command as executing in the shared session for any result, before the request
     * code is checked. Only request code 1003 with extras continues: the PIN is read under the
     * "cigfindmycarpin" key and submitted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppSession.getInstance().getSessionState().setRemoteCommandExecuting(true);
        if (requestCode == 1003) {
            if (data != null && data.getExtras() != null) {
                String pin = data.getExtras().getString("cigfindmycarpin");
                AppLogger.getInstance().log("VehicleApp", " SetHomeLocationFragment pin received");
                submitPin(pin);
            }
        }
    }

    /**
     * The cast is tried only when the context is SetHomeLocationActivity, so that activity must
     * implement SetLocationListener. A failed cast is logged and leaves the listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SetHomeLocationActivity) {
            try {
                this.listener = (SetLocationListener) context;
            } catch (ClassCastException e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_locate_my_vehicle) {
            locateMyVehicle();
        }
    }

    /**
     * Adds the menu_delete_account items; setHasOptionsMenu in onCreateView enables this callback.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * setupViews needs the inflated view for its lookups, so it runs before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_home_charge_location, container, false);
        setupViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * An SSL handshake failure gets the generic something-went-wrong dialog, and its message is
     * ignored. Every other error goes through handleError. Progress is hidden in both cases.
     */
    @Override
    public void onError(String message, AppConstants.ErrorCode error, String msgCode) {
        if (getActivity() != null && error == AppConstants.ErrorCode.SSL_HANDSHAKE_EXCEPTION) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.something_went_wrong), AppUtils.getDefaultErrorMessage(getActivity()));
        } else {
            handleError(message);
        }
        hideLoading();
    }

    /**
     * Home triggers the activity's back handling and still defers to the superclass for the return
     * value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the activity's options menu each time the fragment resumes, so onCreateOptionsMenu
     * runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The presenter lifecycle follows the fragment's started state: it starts here and stops in
     * onStop. Both calls are skipped while no presenter has been injected.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter == null) {
            return;
        }
        presenter.stop();
    }

    /**
     * Entry point from the generic view contract; a presenter that is not a SetLocationPresenter
     * throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        setLocationPresenter((SetLocationPresenter) presenter);
    }
}
