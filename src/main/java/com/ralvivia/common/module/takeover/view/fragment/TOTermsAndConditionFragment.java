/*
 * Shows the terms step of a take-over. It reads the VIN and country code from the host activity's
 * intent, builds a terms line ending in a clickable link that asks the presenter to open the
 * terms, and lists subscription packages from AppConfig in a RecyclerView. The accept button
 * passes the VIN to the presenter's acceptTerms, and the decline button finishes the host
 * activity. The progress dialog is held weakly and tracked the same way as in the other take-over
 * fragments.
 */
package com.ralvivia.common.module.takeover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import config.AppConfig;

import androidx.core.content.ContextCompat;

import logging.AppLogger;

import base.ProgressDialogHelper;

import adapter.EnrollmentAdapter;

import vehicle.StateNameResolver;

import z60.TakeOverTermsPresenter;
import z60.TakeOverTermsView;

public class TOTermsAndConditionFragment extends Fragment implements TakeOverTermsView, View.OnClickListener {



    private TakeOverTermsPresenter presenter;
    private RecyclerView recyclerView;
    private EnrollmentAdapter subscriptionAdapter;
    private WeakReference progressDialog;
    /**
     * Both are filled by readIntentExtras and stay null when the intent lacks the matching extra.
     */
    private String vin, countryCode;

    /**
     * Without an activity it returns early, leaving the text view with the text from the layout.
     */
    private void styleTermsText(TextView termsText){
        if(getActivity() == null){
            return;
        }
        SpannableString termsStatic = new SpannableString(getString(R.string.activate_remote_label));
        // The static label is coloured over its full length, from 0 to length().
        termsStatic.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        R.color.terms_conditions_txt_color)),
                0, termsStatic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(termsStatic);
        // This second string is appended after the label and is the only clickable part.
        SpannableString spannableString = new SpannableString(getString(R.string.spanned_terms_conditions));
        termsText.setClickable(true);
        termsText.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what delivers taps to a ClickableSpan; the transparent highlight
        // removes the tap flash.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                AppLogger.getInstance().log("HondaApp", "TakeOver Terms and Conditions");
                // A tap does nothing without a presenter or an attached activity.
                if (TOTermsAndConditionFragment.this.presenter != null) {
                    if(getActivity()!= null) {
                        TOTermsAndConditionFragment.this.presenter.openTermsLink(getActivity(), vin, countryCode);
                    }
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // set to false to remove underline

                // Colour is applied only while attached; when detached, the paint keeps its
                // default colour.
                if(getActivity() != null){
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.term_condition_color));
                }
            }
        };

        // The span covers the whole appended string, so any tap on it opens the terms.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.append(spannableString);
    }

    private boolean isProgressHidden(){
        return ( this.progressDialog != null && this.progressDialog.get() != null &&
                !((ProgressDialogHelper) this.progressDialog.get()).isShowing());
    }

    public static TOTermsAndConditionFragment newInstance(){
        return new TOTermsAndConditionFragment();
    }

    /**
     * The package source depends on the VIN: StateNameResolver picks getOpenSlPackages or
     * getPackages.
     */
    public void loadSubscriptions() {
        ArrayList packagesList;
        android.util.Log.e("VIN","VIN : "+vin);
        if(StateNameResolver.isOpenSlVin(vin)){
            packagesList = AppConfig.getInstance().getOpenSlPackages(vin);
        }
        else {
            packagesList = AppConfig.getInstance().getPackages(vin);
        }
        // Fixed size is set because the item count doesn't change how big the list view itself is.
        recyclerView.setHasFixedSize(true);
        if (getActivity() != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
        }
        // The adapter is created once. Later calls replace its items and hand it to the list,
        // which is a new one when the view was created again.
        if (subscriptionAdapter == null && getActivity() != null) {
            subscriptionAdapter = new EnrollmentAdapter(packagesList, getActivity(), vin);
            recyclerView.setAdapter(subscriptionAdapter);

        } else {
            subscriptionAdapter.setItems(packagesList);
            recyclerView.setAdapter(subscriptionAdapter);
        }
    }

    /**
     * Uses getActivity() before any null check, so this may only run while attached; onCreateView
     * is such a point.
     */
    public void readIntentExtras(){
        Intent intent = getActivity().getIntent();
        if(getActivity().getIntent() != null) {
            if (getActivity().getIntent().hasExtra("vin_number")) {
                vin = intent.getStringExtra("vin_number");
            }
            if (getActivity().getIntent().hasExtra("countryCoded")) {
                countryCode = intent.getStringExtra("countryCoded");
            }
        }
    }

    public void attachPresenter(TakeOverTermsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * An empty or null message is replaced with the generic error text.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        Activity activity = getActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(errorMessage)) {
                AppUtils.showAlertDialog(getActivity(), "", errorMessage);
            } else {
                AppUtils.showAlertDialog(getActivity(), "", getString(R.string.err_msg_generic));
            }
        }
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
            // Clearing the reference lets a later showProgress create a new dialog.
            this.progressDialog = null;
        }
    }

    @Override
    public void showNetworkError() {
        // A finishing activity is skipped, since a dialog must not be shown on it.
        if (getActivity() != null && !(getActivity().isFinishing())) {
            AppUtils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.unable_label),
                    getActivity().getResources().getString(R.string.netwok_label));
        }
    }

    @Override
    public void onClick(View view) {
        // Decline finishes the host without asking the presenter; accept needs both a presenter
        // and an activity.
        switch (view.getId()) {
            case R.id.btn_status_accept:
                if (TOTermsAndConditionFragment.this.presenter != null) {
                    if(getActivity() != null){
                        this.presenter.acceptTerms(getActivity(),vin);
                    }
                }
                break;
            case R.id.btn_status_decline:
                if(getActivity() != null){
                    getActivity().finish();
                }
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_to_terms_and_condition, container, false);
        recyclerView = fragmentView.findViewById(R.id.rv_subscriptionpackage_list);
        Button acceptButton = fragmentView.findViewById(R.id.btn_status_accept);
        Button declineButton = fragmentView.findViewById(R.id.btn_status_decline);
        TextView termsText = fragmentView.findViewById(R.id.terms_condition_fast_track);
        // The extras must be read first, because both the terms link and the package list use vin
        // and countryCode.
        readIntentExtras();
        styleTermsText(termsText);
        loadSubscriptions();
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);

        return  fragmentView;

    }

    @Override
    public void onStart() {
        super.onStart();
        if(presenter != null){
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        // super.onStop runs before the presenter stops, which is the reverse of the order in
        // TOReEnterPinFragment.
        super.onStop();
        if(presenter != null){
            presenter.stop();
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any object other than a TakeOverTermsPresenter makes this cast throw a
        // ClassCastException.
        attachPresenter((TakeOverTermsPresenter) presenter);
    }
}
