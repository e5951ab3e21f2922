/*
 * Collects a new PIN through a PinViewNew widget and re-checks three rule indicators as digits
 * change. A completed PIN enables the Next menu action unless it matches
 * AppConstants.PIN_INPUT_PATTERN; in that case a rule-failure message shows and Next stays
 * disabled. The call type and vehicle identifier come from newInstance arguments and are read in
 * onCreateView before the views are set up. Tapping Next passes the PIN to the attached presenter
 * and clears the input. A weakly held progress dialog is shown on resume and dismissed by
 * showKeyboard, which onResume schedules two seconds later.
 */
package com.ralvivia.common.module.updatepin.createpin.view.fragment;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.updatepin.createpin.view.activity.CreatePinActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.PinViewNew;
import com.ralvivia.hondalink.connect.R;

import pincontract.CreatePinPresenter;
import pincontract.CreatePinContract;

import java.lang.ref.WeakReference;

import config.AppConfig;

import base.ProgressDialogHelper;

import analytics.AnalyticsTracker;

import session.AppSession;

import logging.AppLogger;

import androidx.core.content.ContextCompat;

public class CreatePinFragment extends Fragment implements CreatePinContract, PinViewNew.OnPinValueEnteredListener {

    private PinViewNew pinView;

    private TextView pinMismatchText;

    private ImageView rule1Icon;

    private ImageView rule2Icon;

    private ImageView rule3Icon;

    private String pageCallType;

    private String vin;

    /**
     * Raw reference to a ProgressDialogHelper, cast at each use and set to null once dismissed.
     */
    private WeakReference progressDialog;

    /**
     * Hold the next Menu item object.
     */
    private MenuItem nextMenuItem;

    /**
     * Hold the PIN object.
     */
    private String pin;

    /**
     * CreatePinPresenter instance.
     */
    private CreatePinPresenter presenter;

    /**
     * Set in initViews; true only when pageCallType is "Enrollment", ignoring case.
     */
    private boolean followPinRules;

    /**
     * Read values from the fragment arguments.
     */
    private void readArguments() {
        // Keys that are missing leave the fields null, which later checks treat the same as empty.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("pagecalltype"))
                pageCallType = getArguments().getString("pagecalltype");
            if (args.containsKey("VIN"))
                vin = getArguments().getString("VIN");

        }
    }

    /**
     * Check progress dialog's status.
     *
     * @return true if a progress dialog is held but not showing
     */
    private boolean isProgressHidden() {
        // Returns false when no dialog is held or its referent has been collected, and true only
        // for a live dialog that is not showing.
        return (progressDialog != null && progressDialog.get() != null && !(((ProgressDialogHelper) progressDialog.get()).isShowing()));
    }

    private void initViews(View view) {
        pinMismatchText = view.findViewById(R.id.tv_pin_mis_match);
        pinMismatchText.setVisibility(View.GONE);
        rule1Icon = view.findViewById(R.id.pin_rule1_iv);
        rule2Icon = view.findViewById(R.id.pin_rule2_iv);
        rule3Icon = view.findViewById(R.id.pin_rule3_iv);
        TextView pinRule4Text = view.findViewById(R.id.pin_rule4_tv);
        pinView = view.findViewById(R.id.pinView);
        pinView.setOnPinValueEntered(this);
        TextView tvPinHint = view.findViewById(R.id.tv_enter_new_pin);
        tvPinHint.setText(R.string.create_new_pin);
        String pinUpdateTargetType = AppSession.getInstance().getVehicleDetails().getIsSxmOrClarityOrPg();
        AppLogger.getInstance().log("AppLog", "mPageCallType = " + pageCallType + " pinUpdateTargetType = " + pinUpdateTargetType + " mVin = " + vin);
        // In every branch the flag ends equal to whether pageCallType is "Enrollment". For
        // example, "UpdatePIN" with a "pg" target gives false.
        if ("Enrollment".equalsIgnoreCase(this.pageCallType)) {
            followPinRules = true;
        } else {
            if (!TextUtils.isEmpty(pinUpdateTargetType) && "pg".equalsIgnoreCase(pinUpdateTargetType)) {
                followPinRules = "Enrollment".equalsIgnoreCase(pageCallType);
            } else {
                followPinRules = false;
            }
        }
        String pinBrand = AppConfig.getInstance().getServiceProvider(vin);
        // The fourth rule text is hidden only when the provider for this vehicle is "SXM" in any
        // case; a null or empty provider keeps it visible.
        if (!TextUtils.isEmpty(pinBrand) && ("SXM".equalsIgnoreCase(pinBrand))) {
            pinRule4Text.setVisibility(View.GONE);
        } else {
            pinRule4Text.setVisibility(View.VISIBLE);
        }

        AppLogger.getInstance().log("AppLog", "isFollowPinRules = " + followPinRules);

        // Analytics uses the selected vehicle's identifier, which can differ from the vin
        // argument.
        AnalyticsTracker.getInstance().trackScreenView("view create pin", "Create PIN", AppUtils.getSelectedVehicle().getVIN(),pageCallType,pinUpdateTargetType);
    }

    public static CreatePinFragment newInstance(String pageCallType, String vin) {
        CreatePinFragment myFragment = new CreatePinFragment();
        Bundle args = new Bundle();
        // Null values are stored as given; readArguments then reads them back as null.
        args.putString("pagecalltype", pageCallType);
        args.putString("VIN", vin);
        myFragment.setArguments(args);
        return myFragment;
    }


    /**
     * Dynamically enable Next Button based on the entry of Pin
     */
    private void updateNextButton(boolean isPinSet) {
        // A match with the pattern counts as a failed PIN: the failure message shows and Next is
        // dimmed and disabled.
        if (!TextUtils.isEmpty(pin) && AppConstants.PIN_INPUT_PATTERN.matcher(pin).matches()) {
            pinMismatchText.setText(getString(R.string.pin_rule_fail_msg));
            pinMismatchText.setVisibility(View.VISIBLE);
            // Alpha 50 out of 255 dims the icon to signal the disabled state; 255 restores it
            // fully.
            nextMenuItem.getIcon().setAlpha(50);
            nextMenuItem.setEnabled(false);
        } else if (isPinSet) {
            AppUtils.hideKeyboard(getActivity());
            nextMenuItem.getIcon().setAlpha(255);
            nextMenuItem.setEnabled(true);
        } else {
            nextMenuItem.getIcon().setAlpha(50);
            nextMenuItem.setEnabled(false);
        }
    }

    /**
     * Re-checks the PIN rule indicators, or disables Next when the PIN is too short.
     */
    private void updatePinRules() {
        // An empty or one-digit PIN disables Next and skips the rule checks. For example, "1"
        // returns here, while "12" has its rules re-evaluated.
        if (TextUtils.isEmpty(pin) || pin.length() <= 1) {
            nextMenuItem.getIcon().setAlpha(50);
            nextMenuItem.setEnabled(false);
            return;
        }
        // Resetting first keeps indicators from an earlier, longer PIN from lingering.
        AppUtils.resetPinRuleViews(pinMismatchText, rule1Icon, rule2Icon, rule3Icon);
        AppUtils.updatePinRule1(pin, rule1Icon);
        AppUtils.updatePinRule2(pin, rule2Icon);
        AppUtils.updatePinRule3(pin, rule3Icon);
    }

    /**
     * This is the implementation of Interface OnPinValueEntered
     * Callback to get Current entered pin value on every pin number pressed
     *
     * @param pin
     */
    @Override
    public void onPinComplete(String pin) {
        this.pin = pin;
        // Rules are refreshed before the Next state is decided, so a failure message set by
        // updateNextButton is not wiped by the reset in updatePinRules.
        updatePinRules();
        updateNextButton(true);
    }

    /**
     * Method to clear pin and go back to enter pin.
     */
    public void clearPin() {
        // A null PIN makes onCreateOptionsMenu disable Next if the menu is rebuilt later.
        this.pin = null;
        pinView.clear();
        pinMismatchText.setVisibility(View.GONE);
        AppUtils.resetPinRuleViews(pinMismatchText, rule1Icon, rule2Icon, rule3Icon);
    }

    /**
     * This is the implementation of Interface OnPinValueEntered
     * Callback to get Current entered pin value on every pin number pressed
     *
     * @param pin
     */
    @Override
    public void onPinDeleted(String pin) {
        // Deleting a digit hides the failure message and resets the indicators; updatePinRules
        // then re-applies them only if more than one digit remains.
        pinMismatchText.setVisibility(View.GONE);
        this.pin = pin;
        AppUtils.resetPinRuleViews(pinMismatchText, rule1Icon, rule2Icon, rule3Icon);
        updatePinRules();
    }

    public void attachPresenter(final CreatePinPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Tints the next icon when needed and shows it.
     */
    public void updateNextIcon() {
        if (nextMenuItem != null) {
            // The tint applies only to the blue tick icon that onCreateOptionsMenu picks for call
            // types other than empty and "UpdatePIN".
            if (!TextUtils.isEmpty(this.pageCallType) && !"UpdatePIN".equalsIgnoreCase(this.pageCallType)) {
                nextMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(requireActivity(), R.color.add_vehicle_tickmark_color), PorterDuff.Mode.MULTIPLY));
            }
            nextMenuItem.setVisible(true);
        }
    }

    /**
     * Show keyboard.
     */
    public void showKeyboard() {
        if (getActivity() != null) {
            // If this returns early, dismissProgress below is skipped as well.
            if (pinView == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Posting defers the toggle until the view's message queue runs, after any pending
                // layout.
                pinView.post(() -> imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY));
            }
        }
        // Runs when no activity is attached or after the keyboard request is posted, so the
        // delayed call from onResume ends the progress dialog.
        dismissProgress();
    }

    /**
     * Callback with the current pin value whenever it changes.
     *
     * @param pin
     */
    @Override
    public void onPinChanged(String pin) {
        this.pin = pin;
        updatePinRules();
    }

    public void dismissProgress() {
        // Only a showing dialog is dismissed; the reference is then dropped so showProgress
        // creates a fresh one.
        if (progressDialog != null && progressDialog.get() != null && ((ProgressDialogHelper) progressDialog.get()).isShowing()) {
            ((ProgressDialogHelper) progressDialog.get()).dismiss();
            progressDialog = null;
        }
    }

    public void showProgress() {
        // Creates a non-cancellable dialog when none is held or the held one is hidden; a
        // collected referent does not trigger a new dialog.
        if (progressDialog == null || isProgressHidden()) {
            if (getActivity() != null)
                progressDialog = new WeakReference<>(ProgressDialogHelper.create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle).setCancelable(false).setCanceledOnTouchOutside(false).show());
        }
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        if (context instanceof CreatePinActivity) {
            // On first attach pinView is still null, so showKeyboard returns without touching the
            // keyboard or the progress dialog.
            showKeyboard();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {//Context must not be null
            getActivity().getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        }
        // findItem relies on the inflated menu containing action_next.
        nextMenuItem = menu.findItem(R.id.action_next);
        if (TextUtils.isEmpty(this.pageCallType) || "UpdatePIN".equalsIgnoreCase(this.pageCallType)) {
            nextMenuItem.setIcon(R.drawable.ic_done);
        } else {
            nextMenuItem.setIcon(R.drawable.ic_tick_blue);
        }
        // Restores the enabled state from the held PIN when the menu is rebuilt. For example, a
        // null PIN or one shorter than PIN_LENGTH stays disabled.
        if (pin == null || pin.length() < PinViewNew.PIN_LENGTH) {
            nextMenuItem.getIcon().setAlpha(50);
            nextMenuItem.setEnabled(false);
        } else {
            nextMenuItem.getIcon().setAlpha(255);
            nextMenuItem.setEnabled(true);
        }
        updateNextIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_createpin_new, container, false);
        readArguments();
        initViews(view);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked for
        // this fragment.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_next) {
            // Next is disabled at once so repeated taps do not submit the PIN again.
            nextMenuItem.setEnabled(false);
            nextMenuItem.getIcon().setAlpha(50);
            if (getActivity() != null)
                presenter.createPin(getActivity(), pin, pageCallType,vin);
            // Clearing comes after the PIN is handed to the presenter, because clearPin sets the
            // field to null.
            clearPin();
            AnalyticsTracker.getInstance().trackAction("enter pin complete","Create PIN",AppUtils.getSelectedVehicle().getVIN());
        }
        return super.onOptionsItemSelected(item);
    }

   @Override
    public void onResume() {
        super.onResume();
        showProgress();
        if (pinView != null) {
            // The keyboard is requested 2000 ms after resume, and that call also dismisses the
            // progress dialog shown just above.
            pinView.postDelayed(this::showKeyboard, 2000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter may still be null if setPresenter has not been called before the fragment
        // starts.
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null)
            presenter.stop();

    }

    @Override
    public void setPresenter(Object basePresenter) {
        // The cast throws ClassCastException if the object passed in is not a CreatePinPresenter.
        attachPresenter((CreatePinPresenter) basePresenter);
    }
}
