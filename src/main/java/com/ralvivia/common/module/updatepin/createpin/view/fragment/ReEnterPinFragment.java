/*
 * Collects the second entry of a new PIN, checks it against the first entry passed in as an
 * argument, and submits it as a PIN update or a PIN creation. Keystrokes from PinViewNew arrive in
 * onPinChanged, which asks the presenter to validate them; the presenter answers through the
 * PinContractView callbacks, which redraw the rule icons, the mismatch text and the Next menu
 * item. Tapping Next calls verifyPins, and a verified PIN goes to updatePin or createPin depending
 * on pageCallType. The fields pin, enteredPin, vin, pageCallType and actionMenuItem are shared by
 * all of these paths. Arguments must be read before views are bound, and the menu must exist
 * before any callback touches actionMenuItem.
 */
package com.ralvivia.common.module.updatepin.createpin.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.updatepin.createpin.view.activity.CreatePinActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.PinViewNew;
import com.ralvivia.hondalink.connect.R;

import pincontract.PinContractView;
import pincontract.PinPresenter;

import java.lang.ref.WeakReference;

import config.AppConfig;

import base.ProgressDialogHelper;

import analytics.AnalyticsTracker;

import session.AppSession;

import logging.AppLogger;
import androidx.core.content.ContextCompat;
import vehicle.StateNameResolver;

/**
 * Acts both as the view side of the PIN contract and as the listener for the PIN widget's input.
 */
public class ReEnterPinFragment extends Fragment implements PinContractView,
        PinViewNew.OnPinValueEnteredListener {

    /**
     * Injected through setPresenter or attachPresenter; onStart and onStop skip it while null, but
     * the input and Next handlers call it without a check.
     */
    private PinPresenter presenter;

    /**
     * Next or done item, assigned in onCreateOptionsMenu. Alpha 50 with enabled false is the
     * disabled look, and alpha 255 with enabled true is the active look.
     */
    private MenuItem actionMenuItem;
    private TextView pinMismatchText;
    private PinViewNew pinView;
    /**
     * Latest value of the second entry, overwritten by onPinChanged and by the presenter's
     * callbacks.
     */
    private String pin;

    /**
     * First entry, read from the arguments, which the presenter compares pin against.
     */
    private String enteredPin;
    private boolean followPinRules;
    private String vin;
    private String pageCallType;
    /**
     * Raw weak reference holding a ProgressDialogHelper. It is set back to null after a dismissal
     * so that showProgress can build a new one.
     */
    private WeakReference progressDialog;
    private ImageView pinRule1Icon;
    private ImageView pinRule2Icon;
    private ImageView pinRule3Icon;

    public ReEnterPinFragment() {
        // Required empty public constructor
    }

    /**
     * Re-evaluates the three rule icons only once pin has at least two characters. For an empty
     * pin or one such as "7", it dims and disables Next instead. Nothing in this method enables
     * Next again.
     */
    private void updatePinRules() {
        if (!TextUtils.isEmpty(pin) && pin.length() > 1) {
            AppUtils.resetPinRuleViews(pinMismatchText, pinRule1Icon, pinRule2Icon, pinRule3Icon);
            AppUtils.updatePinRule1(pin, pinRule1Icon);
            AppUtils.updatePinRule2(pin, pinRule2Icon);
            AppUtils.updatePinRule3(pin, pinRule3Icon);
        } else {
            actionMenuItem.getIcon().setAlpha(50);
            actionMenuItem.setEnabled(false);
        }
    }

    /**
     * The keys must match those written by newInstance; getArguments() is dereferenced directly,
     * so the fragment needs those arguments set.
     */
    private void readArguments() {
        enteredPin = getArguments().getString("key_entered_pin");
        pageCallType = getArguments().getString("pagecalltype");
        vin = getArguments().getString("&VIN=");
    }

    // True when a progress dialog exists but is no longer showing.
    private boolean isProgressHidden() {
        return progressDialog != null && progressDialog.get() != null &&
                !((ProgressDialogHelper) progressDialog.get()).isShowing();
    }

    /**
     * Uses pageCallType and vin, so it depends on readArguments having run first.
     */
    private void bindViews(View rootView) {
        pinMismatchText = rootView.findViewById(R.id.tv_pin_mis_match);
        pinMismatchText.setVisibility(View.GONE);
        pinRule1Icon = rootView.findViewById(R.id.pin_rule1_iv);
        pinRule2Icon = rootView.findViewById(R.id.pin_rule2_iv);
        pinRule3Icon = rootView.findViewById(R.id.pin_rule3_iv);
        TextView pinRule4Text = rootView.findViewById(R.id.pin_rule4_tv);
        TextView pinTitle = rootView.findViewById(R.id.tv_enter_new_pin);
        pinTitle.setVisibility(View.VISIBLE);
        pinTitle.setText(R.string.enrollment_pin_confirm_screen_title);
        pinView = rootView.findViewById(R.id.pinView);
        pinView.setOnPinValueEntered(this);
        // Dereferences the session's vehicle details without a null check.
        String sourceType = AppSession.getInstance().getVehicleDetails().getIsSxmOrClarityOrPg();
        // followPinRules ends up true only when pageCallType is "Enrollment", ignoring case; every
        // other branch yields false.
        if ("Enrollment".equalsIgnoreCase(pageCallType)) {
            followPinRules = true;
        } else if (!TextUtils.isEmpty(sourceType) &&
                "pg".equalsIgnoreCase(sourceType)) {
            followPinRules = "Enrollment".equalsIgnoreCase(pageCallType);
        } else {
            followPinRules = false;
        }
        String brand = AppConfig.getInstance().getServiceProvider(vin);
        // Rule 4 is hidden only for the SXM provider and is shown otherwise, including when the
        // provider is empty.
        if (!TextUtils.isEmpty(brand) && "SXM".equalsIgnoreCase(brand)) {
            pinRule4Text.setVisibility(View.GONE);
        } else {
            pinRule4Text.setVisibility(View.VISIBLE);
        }
        AppLogger.getInstance().debug("PinFlow", "isFollowPinRules = " + followPinRules);
    }

    /**
     * The progress dialog is shown before the request is resent, so it covers the new call.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        showProgress();
        hideKeyboard();
        // Retry resends the failed request, the update or the create, with the PIN and VIN held
        // now, not the values from the failed call.
        if ("UpdatePIN".equalsIgnoreCase(pageCallType)) {
            presenter.updatePin(pin);
        } else {
            presenter.createPin(pin, vin);
        }
    }

    /**
     * Records the tap with the failed dialog's message and title, builds the support number from
     * vin and the vehicle's country code, and hands its dial form to the presenter. vehicleModel
     * comes from showRetryDialog and is dereferenced without a check.
     */
    private void onCallSupportClicked(final String message, final String title, final VmVehicleModel vehicleModel, DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsTracker.getInstance().trackErrorAction("tap error response", "Create PIN",
                message, getActivity().getResources().getString(R.string.call),
                vin, title);
        String supportNumber = AppUtils.getSupportNumber(vin, vehicleModel.getCountryCoded());
        String dialNumber = AppUtils.toDialNumber(supportNumber);
        presenter.callSupport(getActivity(), dialNumber);
    }

    private void onSuccessOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        hideKeyboard();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        hideKeyboard();
    }

    /**
     * Clears the entry on every path, but only the update flow leaves the screen.
     */
    private void onBackClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        resetPinInput();
        if (!TextUtils.isEmpty(pageCallType) &&
                "UpdatePIN".equalsIgnoreCase(pageCallType)) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Writes the three arguments under the same keys that readArguments reads.
     */
    public static ReEnterPinFragment newInstance(String enteredPin, String pagecalltype, String vin) {
        ReEnterPinFragment fragment = new ReEnterPinFragment();
        Bundle args = new Bundle();
        args.putString("key_entered_pin", enteredPin);
        args.putString("pagecalltype", pagecalltype);
        args.putString("&VIN=", vin);
        fragment.setArguments(args);
        return fragment;
    }

    private void resetPinInput() {
        pinView.clear();
        AppUtils.resetPinRuleViews(pinMismatchText, pinRule1Icon, pinRule2Icon, pinRule3Icon);
    }

    /**
     * A pin that matches PIN_INPUT_PATTERN shows the rule-failure message and forces Next off,
     * whatever enable says. Otherwise enable alone sets both the alpha and the enabled state.
     */
    private void updateNextButton(boolean enable) {
        if (!TextUtils.isEmpty(pin) && AppConstants.PIN_INPUT_PATTERN.matcher(pin).matches()) {
            pinMismatchText.setText(getString(R.string.pin_rule_fail_msg));
            pinMismatchText.setVisibility(View.VISIBLE);
            actionMenuItem.getIcon().setAlpha(50);
            actionMenuItem.setEnabled(false);
        } else {
            if (enable) {
                actionMenuItem.getIcon().setAlpha(255);
            } else {
                actionMenuItem.getIcon().setAlpha(50);
            }
            actionMenuItem.setEnabled(enable);
        }
    }

    /**
     * Writes a static flag shared through AppConstants. onCreateView resets it to false, and the
     * success, retry and cancelable-error dialogs set it to true.
     */
    private static void setEnrollmentApiFailure(boolean fail) {
        AppConstants.ENROLLMENT_API_FAILURE = fail;
    }

    /* PinContractView's Implementation */
    @Override
    public void onSyncFailure(String headerText, String errorMsg) {
        // The dialog is shown only while the activity is alive and not finishing. Its text comes
        // from resources, with the customer number substituted into the sync-failure format
        // string.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            String customerNumber = getString(R.string.eo_security_customer_number_us_honda_acura);
            String failureMessage = String.format(
                    getString(R.string.eo_enrollment_sync_failure), customerNumber);
            AppUtils.showAlertDialog(getActivity(),
                    getString(R.string.my23_dealer_network_error_alert_title), failureMessage);
            AnalyticsTracker.getInstance().trackErrorAction("error",
                    "Create PIN",
                    failureMessage, "",
                    vin,
                    getString(R.string.my23_dealer_network_error_alert_title));
        }
    }

    @Override
    public void showErrorDialog(String titleMsg, String errorMsg, String pageName) {
        if (getActivity() != null) {
            AnalyticsTracker.getInstance().trackError("error", "Create PIN",
                    "Title Not Provided", errorMsg, pageName, vin);
            AppUtils.showAlertDialogWithListener(getActivity(), "", errorMsg,
                    (dialog, which) -> this.onBackClicked(dialog, which));
        }
    }

    @Override
    public void onPinChanged(String pin) {
        this.pin = pin;
        presenter.validatePinEntry(pin, enteredPin);
    }

    @Override
    public void showSuccessDialog(String titleMsg, String successMsg) {
        hideProgress();
        actionMenuItem.setEnabled(true);
        actionMenuItem.getIcon().setAlpha(255);
        setEnrollmentApiFailure(true);
        if (getActivity() != null) {
            new AppUtils.AlertDialogBuilder(getActivity())
                    .showOkDialog(titleMsg, successMsg, getActivity().getResources().getString(android.R.string.ok).toUpperCase(),
                            (dialog, which) -> this.onSuccessOkClicked(dialog, which));
        }
    }

    @Override
    public void onPinRulesUpdated(String pin) {
        this.pin = pin;
        AppUtils.resetPinRuleViews(pinMismatchText, pinRule1Icon, pinRule2Icon, pinRule3Icon);
        updatePinRules();
    }

    @Override
    public void onPinVerified(boolean success, String pin) {
        if (success) {
            pinMismatchText.setVisibility(View.GONE);
            if (AppUtils.isNetworkAvailable()) {
                AnalyticsTracker.getInstance().trackAction("re-enter pin complete",
                        "Create PIN",
                        AppUtils.getSelectedVehicle().getVIN());
                if ("UpdatePIN".equalsIgnoreCase(pageCallType)) {
                    showProgress();
                    presenter.updatePin(pin);
                } else {
                    showProgress();
                    hideKeyboard();
                    presenter.createPin(pin, vin);
                }
            } else {
                if (getActivity() != null) {
                    AppUtils.showAlertDialog(getActivity(),
                            getString(R.string.unable_label), getString(R.string.netwok_label));
                }
            }
        } else {
            // On a mismatch the second entry is wiped and Next stays disabled until the presenter
            // reports a new match. The entry is wiped first, since that also hides the text.
            resetPinInput();
            pinMismatchText.setText(getString(R.string.reset_pin_enter_pin_page_pin_doesnt_match));
            pinMismatchText.setVisibility(View.VISIBLE);
            actionMenuItem.setEnabled(false);
            actionMenuItem.getIcon().setAlpha(50);
        }
    }

    @Override
    public void hideKeyboard() {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void showGenericError(AppConstants.ErrorCode errorCode) {
        actionMenuItem.setEnabled(true);
        actionMenuItem.getIcon().setAlpha(255);
        if (getActivity() != null) {
            new AppUtils.AlertDialogBuilder(getActivity())
                    .showDialog(getResources().getString(R.string.err_msg_generic), "",
                            (dialog, which) -> dialog.dismiss());
        }
    }

    @Override
    public void showRetryDialog(String titleMsg, String errorMsg) {
        hideProgress();
        actionMenuItem.setEnabled(true);
        actionMenuItem.getIcon().setAlpha(255);
        setEnrollmentApiFailure(true);
        if (getActivity() != null) {
            VmVehicleModel vehicleModel = StateNameResolver.getVehicleByVin(vin);
            new AppUtils.AlertDialogBuilder(getActivity())
                    .showThreeButtonDialog(titleMsg, errorMsg, getActivity().getResources().getString(R.string.retry_label).toUpperCase(),
                            getActivity().getResources().getString(R.string.call_support).toUpperCase(),
                            getActivity().getResources().getString(R.string.cancel_label).toUpperCase(),
                            (dialog, which) -> this.onRetryClicked(dialog, which),
                            (dialog, which) -> this.onCallSupportClicked(errorMsg, titleMsg, vehicleModel, dialog, which),
                            (dialog, which) -> dialog.dismiss());
        }
    }

    @Override
    public void onPinFormatChecked(String pin) {
        this.pin = pin;
        pinMismatchText.setVisibility(View.GONE);
        updatePinRules();
    }

    @Override
    public void showCancelableError(String titleMsg, String errorMsg) {
        hideProgress();
        actionMenuItem.setEnabled(true);
        actionMenuItem.getIcon().setAlpha(255);
        setEnrollmentApiFailure(true);
        if (getActivity() != null) {
            new AppUtils.AlertDialogBuilder(getActivity())
                    .showCancelDialog(titleMsg, errorMsg, getActivity().getResources().getString(android.R.string.cancel).toUpperCase(),
                            (dialog, which) -> this.onCancelClicked(dialog, which));
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.get() != null &&
                ((ProgressDialogHelper) progressDialog.get()).isShowing()) {
            ((ProgressDialogHelper) progressDialog.get()).dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showProgress() {
        if ((progressDialog == null || isProgressHidden()) && getActivity() != null) {
            progressDialog = new WeakReference(ProgressDialogHelper.create(new WeakReference<>(getActivity()),
                    R.style.ProgressDialogStyle).setCancelable(false).setCanceledOnTouchOutside(false).show());
        }
    }

    @Override
    public void onPinMatchResult(boolean success, String pin) {
        updatePinRules();
        if (success) {
            hideKeyboard();
            pinMismatchText.setVisibility(View.GONE);
            updateNextButton(true);
        } else {
            resetPinInput();
            actionMenuItem.setEnabled(false);
            actionMenuItem.getIcon().setAlpha(50);
            pinMismatchText.setText(getString(R.string.reset_pin_enter_pin_page_pin_doesnt_match));
            pinMismatchText.setVisibility(View.VISIBLE);
        }
    }
    /* PinContractView's Implementation */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CreatePinActivity) {
            showSoftKeyboard();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        }
        actionMenuItem = menu.findItem(R.id.action_next);
        if (TextUtils.isEmpty(pageCallType) || "UpdatePIN".equalsIgnoreCase(pageCallType)) {
            actionMenuItem.setIcon(R.drawable.ic_done);
        } else {
            actionMenuItem.setIcon(R.drawable.ic_tick_blue);
        }
        actionMenuItem.getIcon().setAlpha(50);
        actionMenuItem.setEnabled(false);
        tintActionIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_createpin_new, container, false);
        setEnrollmentApiFailure(false);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.create_pin));
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_next) {
            actionMenuItem.setEnabled(false);
            actionMenuItem.getIcon().setAlpha(50);
            presenter.verifyPins(pin, enteredPin);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        hideProgress();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgress();
        if (pinView != null) {
            pinView.postDelayed(this::showSoftKeyboard, 2000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter == null) return;
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter == null) return;
        presenter.stop();
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((PinPresenter) presenter);
    }

    public void attachPresenter(PinPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Multiplies the icon by the tick color only for a non-empty pageCallType other than
     * UpdatePIN, then makes the item visible.
     */
    public void tintActionIcon() {
        if (actionMenuItem != null) {
            if (!TextUtils.isEmpty(pageCallType) && !"UpdatePIN".equalsIgnoreCase(pageCallType)) {
                actionMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(requireActivity(),
                        R.color.add_vehicle_tickmark_color), PorterDuff.Mode.MULTIPLY));
            }
            actionMenuItem.setVisible(true);
        }
    }

    /**
     * The toggle is posted to the pin view's queue, so it runs after the current UI work. An
     * unbound pinView returns before hideProgress, while a missing activity still reaches it.
     */
    public void showSoftKeyboard() {
        if (getActivity() != null) {
            if (pinView == null) {
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                pinView.post(
                        () -> inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY));
            }
        }
        hideProgress();
    }
}
