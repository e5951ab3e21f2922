/*
 * Runs the confirmation step of PIN creation: the user types the PIN again and it is checked
 * against the PIN from the first step. A tap on next asks the presenter to match the two values,
 * and the presenter's answer comes back through onPinCheckResult. A match with network available
 * saves the PIN through the presenter, while a mismatch shows the mismatch text and resets the
 * input. When setup completes, the flow ends either through the navigator or, if there is no
 * navigator or the app is in the background, through an EventBus event. onStart and onStop call
 * the presenter without a null check, so it must be attached before the fragment starts.
 */
package com.ralvivia.common.module.takeover.view.fragment;

import a70.TakeOverNavigator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.callbacks.events.TakeOverLaunchStepEvent;
import com.ralvivia.common.module.takeover.view.activity.TakeOverActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.PinView;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import base.ProgressDialogHelper;

import org.greenrobot.eventbus.EventBus;

import z60.TakeOverPinPresenter;
import z60.TakeOverPinView;

public class TOReEnterPinFragment extends Fragment implements TakeOverPinView, PinView.OnPinValueEnteredListener {
    private TakeOverPinPresenter presenter;
    private TakeOverNavigator navigator;
    private String vin;
    private String authCode;
    private String reenteredPin;
    private String originalPin;
    private PinView pinView;
    private MenuItem nextMenuItem;
    private TextView mismatchText;
    /**
     * Holds the shown ProgressDialogHelper weakly; null means no dialog is being tracked.
     */
    private WeakReference progressDialog;

    private void readArguments(){
        // The PIN typed on the first screen, passed in through newInstance under this key.
        this.originalPin = getArguments().getString("key_entered_pin");
        this.vin = getArguments().getString("VIN");
        this.authCode = getArguments().getString("authcode");
    }

    /**
     * True only when a tracked dialog still exists and is not showing; showProgress uses this to
     * decide whether a new one may be created.
     */
    private boolean isProgressHidden(){
        return ( this.progressDialog != null && this.progressDialog.get() != null &&
                !((ProgressDialogHelper) this.progressDialog.get()).isShowing());
    }

    private void bindViews(View rootView){
        // Kept in a field because onPinCheckResult toggles it after a match or a mismatch.
        this.mismatchText = rootView.findViewById(R.id.tv_pin_mis_match);
        LinearLayout pinCreateInfo = rootView.findViewById(R.id.ll_pin_info);
        this.mismatchText.setVisibility(View.GONE);
        pinCreateInfo.setVisibility(View.GONE);
        TextView pinTextCreate = rootView.findViewById(R.id.tv_enter_new_pin);
        pinTextCreate.setText(R.string.reenter_pin_desc);
        // Arguments are read here rather than in onCreateView, so they are available before any
        // menu tap.
        readArguments();
        this.pinView = rootView.findViewById(R.id.pinView);
        this.pinView.setOnPinValueEntered(this);
        showKeyboard();
    }

    public static TOReEnterPinFragment newInstance(String pinVal, String vin, String authCode) {
        TOReEnterPinFragment takeOverReEnterPinFragment = new TOReEnterPinFragment();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("key_entered_pin", pinVal);
        fragmentArguments.putString("VIN", vin);
        fragmentArguments.putString("authcode", authCode);
        takeOverReEnterPinFragment.setArguments(fragmentArguments);
        return takeOverReEnterPinFragment;
    }

    /**
     * Clears the pin view
     */
    private void clearPin(){
        this.pinView.clear();
    }

    public void attachPresenter(TakeOverPinPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((TakeOverPinPresenter) presenter);
    }

    public void showKeyboard() {
        Activity activity = getActivity();
        if (activity != null){
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft input; with HIDE_IMPLICIT_ONLY, a second toggle hides it only if it
            // was shown implicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onPinCheckResult(boolean success, String pinEntered) {
        if(success){
            this.mismatchText.setVisibility(View.GONE);
            Activity activity = getActivity();
            if(activity != null){
                // Hide keyboard.
                AppUtils.hideKeyboard(activity);
            }
            // The network is checked before saving; without it an alert is shown and next stays
            // disabled from the tap.
            if(AppUtils.isNetworkAvailable()){
                this.presenter.savePin(pinEntered, this.vin, this.authCode);
            } else {
                showNetworkError();
            }
        } else {
            // On a mismatch the user sees the message, the input is emptied and next is disabled
            // until a new valid PIN is typed.
            this.mismatchText.setVisibility(View.VISIBLE);
            clearPin();
            nextMenuItem.setEnabled(false);
            nextMenuItem.getIcon().setAlpha(50);
        }
    }

    @Override
    public void onPinSetupComplete() {
        // The EventBus event with step "complete" is the fallback when the navigator cannot act
        // directly.
        if(navigator != null && HondaApplication.getInstance().isAppInForeground()){
            navigator.finishPinSetup();
        } else {
            EventBus.getDefault().post(new TakeOverLaunchStepEvent("complete","",""));
        }

    }

    @Override
    public void setNextEnabled(boolean enable) {
        updateNextButton(enable);
    }

    @Override
    public void showProgress() {
        Activity activity = getActivity();
        if(activity != null){
            // A new dialog is created only when none is tracked or the tracked one is hidden, so
            // repeated calls don't stack dialogs.
            if(this.progressDialog == null || isProgressHidden()){
                this.progressDialog = new WeakReference(ProgressDialogHelper
                        .create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show());
            }
        }
    }

    @Override
    public void hideProgress() {
        if( this.progressDialog != null && this.progressDialog.get() != null &&
                ((ProgressDialogHelper) this.progressDialog.get()).isShowing() ){
            ((ProgressDialogHelper) this.progressDialog.get()).dismiss();
            // Dropping the reference lets the next showProgress create a fresh dialog.
            this.progressDialog = null;
        }
    }

    @Override
    public void showNetworkError() {
        Activity activity = getActivity();
        if (activity != null){
            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label),
                    getString(R.string.netwok_label));
        }
    }
    @Override
    public void showErrorMessage(String errorMessage) {
        // Next is re-enabled so the user can retry after a failed save.
        nextMenuItem.setEnabled(true);
        nextMenuItem.getIcon().setAlpha(255);
        Activity activity = getActivity();
        if (activity != null){
            AppUtils.showAlertDialog(getActivity(), "", getActivity().getString(R.string.add_my_car_error_message));
        }
    }


    @Override
    public void onPinEntered(String enteredPin) {
        // Only stored; the comparison runs when next is tapped.
        this.reenteredPin = enteredPin;
    }

    @Override
    public void onPinValidityChanged(boolean isValid) {
        setNextEnabled(isValid);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof TakeOverActivity){
            try {
                navigator = (TakeOverNavigator) context;
            } catch (ClassCastException cce){
                AppUtils.logException(cce);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // Next always starts disabled here, because no re-entered PIN has been checked yet.
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void updateNextButton(boolean validPin){
        if (validPin){
            nextMenuItem.getIcon().setAlpha(255);
        } else {
            nextMenuItem.getIcon().setAlpha(50);
        }
        nextMenuItem.setEnabled(validPin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_createpin, container, false);
        setHasOptionsMenu(true);
        bindViews(rootView);
        return  rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if(item.getItemId() == R.id.action_next){
            nextMenuItem.setEnabled(false);
            nextMenuItem.getIcon().setAlpha(50);
            // The re-entered PIN comes first and the original second.
            this.presenter.matchPins(reenteredPin, originalPin);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // Dismissing on pause keeps the dialog from outliving the visible screen.
        hideProgress();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no null check, unlike the other fragments, so a missing presenter throws here.
        this.presenter.start();
    }

    @Override
    public void onStop() {
        this.presenter.stop();
        super.onStop();
    }
}
