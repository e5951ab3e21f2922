/*
 * Runs the first step of creating a PIN: the user types a new PIN, and the toolbar's next action
 * then passes it on together with the VIN and auth code. PinView callbacks store the entered value
 * and switch the next item on or off as validity changes. A tap on next disables the item, hands
 * PIN, VIN and auth code to the navigator and clears the PIN. The navigator is obtained in
 * onAttach only when the host is a TakeOverActivity, and the presenter, if one is attached, is
 * started and stopped with the fragment.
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
import com.ralvivia.common.module.takeover.view.activity.TakeOverActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.PinView;
import com.ralvivia.hondalink.connect.R;

import z60.TakeOverPinPresenter;
import z60.TakeOverPinView;

public class TOCreatePinFragment extends Fragment implements TakeOverPinView, PinView.OnPinValueEnteredListener {
    private TakeOverPinPresenter presenter;
    private TakeOverNavigator navigator;
    private MenuItem nextMenuItem;
    private String pin;
    private String vin;
    private String authCode;

    /**
     * The keys must match those written by newInstance; if the fragment was built without that
     * factory, getArguments() returns null and this throws.
     */
    private void readArguments(){
        this.vin = getArguments().getString("VIN");
        this.authCode = getArguments().getString("authcode");
    }

    private PinView pinView;
    /**
     * The layout's mismatch text and info panel are hidden because neither applies while a PIN is
     * first being created.
     */
    private void bindViews(View rootView){

        TextView pinMismatch = rootView.findViewById(R.id.tv_pin_mis_match);
        LinearLayout pinCreateInfo = rootView.findViewById(R.id.ll_pin_info);

        pinMismatch.setVisibility(View.GONE);
        pinCreateInfo.setVisibility(View.GONE);

        pinView = rootView.findViewById(R.id.pinView);
        // Registers this fragment so PinView reports both the finished value and each change in
        // validity.
        pinView.setOnPinValueEntered(this);

        TextView pinTextCreate = rootView.findViewById(R.id.tv_enter_new_pin);
        pinTextCreate.setText(R.string.create_pin_desc);
    }

    public static TOCreatePinFragment newInstance(String vin, String authCode) {
        TOCreatePinFragment takeOverCreatePinFragment = new TOCreatePinFragment();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("VIN", vin);
        fragmentArguments.putString("authcode", authCode);
        takeOverCreatePinFragment.setArguments(fragmentArguments);
        return takeOverCreatePinFragment;
    }

    @Override
    public void onPinEntered(String enteredPin) {
        if(getActivity() != null){
            AppUtils.hideKeyboard(getActivity());
        }
        this.pin = enteredPin;
    }

    /**
     * Clears the entered pin and the pin view
     */
    @Override
    public void onPinValidityChanged(boolean isValid) {
        // The validity flag goes straight to the next item, so the item is usable only while
        // PinView reports a valid PIN.
        setNextEnabled(isValid);
    }

    /**
     * Nulling the field matters because onCreateOptionsMenu reads it; after a submit, a rebuilt
     * menu shows next as disabled.
     */
    public void clearPin(){
        pin = null;
        pinView.clear();
    }

    /**
     * Nothing happens, and no fallback runs, when there is no navigator or the application
     * instance says it is in the background.
     */
    public void submitPin(String pinVal, String vin, String authCode){
        if(navigator != null && HondaApplication.getInstance().isAppInForeground()){
            navigator.onPinCreated(pinVal, vin, authCode);
        }
    }

    public void attachPresenter(TakeOverPinPresenter presenter) {
        this.presenter = presenter;
    }

    /* TakeOverPinView Methods Start */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((TakeOverPinPresenter) presenter);
    }

    /**
     * Called from onAttach before the view exists, so it toggles the soft input for the whole
     * window rather than for a focused field.
     */
    public void showKeyboard() {
        Activity activity = getActivity();
        if (activity != null){
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onPinCheckResult(boolean success, String pinEntered) {
    }

    @Override
    public void onPinSetupComplete() {

    }

    @Override
    public void setNextEnabled(boolean enable) {
        updateNextButton(enable);
    }

    @Override
    public void showErrorMessage(String errorMessage) {

    }

    @Override
    public void showNetworkError() {

    }
    /* TakeOverPinView Methods Ends */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a TakeOverActivity host supplies a navigator; if the cast fails, the exception is
        // logged and navigator stays null, which makes submitPin do nothing.
        if(context instanceof TakeOverActivity){
            showKeyboard();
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
        // The menu can be rebuilt after a PIN was typed, so its state is restored from the stored
        // value: a PIN of at least PinView.PIN_LENGTH characters gives a fully opaque (255)
        // enabled item, while anything shorter, or null, gives a dimmed (50 of 255) disabled one.
        if(pin != null && pin.length() >= PinView.PIN_LENGTH){
            nextMenuItem.getIcon().setAlpha(255);
            nextMenuItem.setEnabled(true);
        } else {
            nextMenuItem.getIcon().setAlpha(50);
            nextMenuItem.setEnabled(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * nextMenuItem is assigned only in onCreateOptionsMenu, so this relies on the menu already
     * existing.
     */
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
        readArguments();
        bindViews(rootView);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so no next item would appear.
        setHasOptionsMenu(true);
        return  rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if(item.getItemId() == R.id.action_next){
            // Disabling next before submitting keeps a second tap from sending the same PIN again
            // while navigation happens.
            nextMenuItem.setEnabled(false);
            nextMenuItem.getIcon().setAlpha(50);
            submitPin(pin, vin, authCode);
            // The PIN is cleared after the submit, so a return to this screen starts empty.
            clearPin();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is set only through setPresenter or attachPresenter, so it may still be
        // null here.
        if(presenter != null){
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        if(presenter != null){
            presenter.stop();
        }
        super.onStop();
    }
}
