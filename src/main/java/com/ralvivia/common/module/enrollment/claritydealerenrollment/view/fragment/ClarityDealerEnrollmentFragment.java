/*
 * Shows the dealer enrollment screen for the vehicle named by the "VIN" intent extra. The screen
 * has a list of subscription packages, a terms line ending in a tappable link, a disclaimer shown
 * only for US-coded vehicles, and accept and decline buttons. onCreateView binds and fills the
 * views. Button taps send the VIN to the presenter, which arrives through setPresenter and is
 * started and stopped along with the fragment. The presenter reports back through showProgress,
 * onRequestCompleted and onRequestFailed. These manage a non-cancelable progress dialog and then
 * open the completion flow or an error alert.
 */
package com.ralvivia.common.module.enrollment.claritydealerenrollment.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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

import logging.AppLogger;
import config.AppConfig;

import androidx.core.content.ContextCompat;

import base.ProgressDialogHelper;

import terms.TermsNavigator;

import vehicle.StateNameResolver;

import adapter.EnrollmentAdapter;

import claritycontract.ClarityDealerEnrollmentPresenter;
import claritycontract.ClarityDealerEnrollmentView;
import fastsetup.FastSetupNavigator;

public class ClarityDealerEnrollmentFragment extends Fragment implements ClarityDealerEnrollmentView, View.OnClickListener {

    private ClarityDealerEnrollmentPresenter presenter;
    private Button acceptButton;
    private Button declineButton;
    private RecyclerView recyclerView;
    private EnrollmentAdapter adapter;
    /**
     * Held through a WeakReference, so the dialog can be cleared once nothing else holds it. Every
     * read goes through isProgressShowing, which checks for a null reference, a cleared referent
     * and the showing state.
     */
    private WeakReference<ProgressDialogHelper> progressDialogRef;
    /**
     * Starts as "" and stays "" when the host intent has no extras; bindViews replaces it with the
     * "VIN" extra.
     */
    private String vin = "";
    private TextView termsTextView;

    public ClarityDealerEnrollmentFragment() {
        // Required empty public constructor
    }

    public static ClarityDealerEnrollmentFragment newInstance() {
        return new ClarityDealerEnrollmentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_enrollment_subscription_status, container, false);
        // Must run first: setupTermsText, loadSubscriptionPackages and the listener calls below
        // all use the views and vin that bindViews sets.
        bindViews(root);
        setupTermsText(termsTextView);
        loadSubscriptionPackages();
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        return root;
    }
    @Override
    public void setPresenter(Object presenter) {
        // Any object that is not a ClarityDealerEnrollmentPresenter throws ClassCastException;
        // null passes the cast and attachPresenter ignores it.
        attachPresenter((ClarityDealerEnrollmentPresenter) presenter);
    }
    private void setupTermsText(TextView termsTextView) {
        if(getActivity() != null) {
            // The label is colored over its full length and set as the text; the clickable terms
            // are appended after it, so the line reads as the label followed by the link.
            Spannable spannable = new SpannableString(getString(R.string.activate_remote_label));
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.terms_conditions_txt_color)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsTextView.setText(spannable);
            Spannable spannableTerms = new SpannableString(getString(R.string.spanned_terms_conditions));
            termsTextView.setClickable(true);
            // LinkMovementMethod is what passes taps to the ClickableSpan; the transparent
            // highlight removes the pressed-state background behind the link.
            termsTextView.setHighlightColor(Color.TRANSPARENT);
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppLogger.getInstance().log("ConnectApp", "Enrollment Terms and Conditions");
                    // The tap can arrive after the fragment has detached, so the activity is
                    // checked again here before navigating.
                    if (getActivity() == null) {
                        return;
                    }
                    TermsNavigator.openTerms(getActivity());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link look: no underline, and the term_condition_color
                    // color instead of the theme link color.
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.term_condition_color));
                }
            };
            spannableTerms.setSpan(termsClickableSpan, 0, spannableTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // append keeps the spans of the appended SpannableString, so the link stays tappable
            // after the colored label.
            termsTextView.append(spannableTerms);
        }
    }
    private boolean isProgressShowing() {
        // True only when a reference exists, its dialog has not been cleared and that dialog is
        // showing; a null reference or a cleared one both give false.
        return progressDialogRef != null && progressDialogRef.get() != null && progressDialogRef.get().isShowing();
    }
    private void bindViews(View root) {

        recyclerView = root.findViewById(R.id.rv_subscriptionpackage_list);
        acceptButton = root.findViewById(R.id.btn_status_accept);
        declineButton = root.findViewById(R.id.btn_status_decline);
        termsTextView = root.findViewById(R.id.terms_condition_fast_track);
        if (getActivity() != null) {
            if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
                // getStringExtra returns null when other extras exist but "VIN" is absent, so vin
                // can be null from here on.
                vin = getActivity().getIntent().getStringExtra("VIN");
            }
        }
        TextView cpoDisclaimerTV = root.findViewById(R.id.cpo_disclaimer);
        // The constant is on the left, so a null country code gives false and hides the
        // disclaimer; "us" or "US" shows it.
        if("US".equalsIgnoreCase(StateNameResolver.getVehicleByVin(vin).getCountryCoded())){
            cpoDisclaimerTV.setVisibility(View.VISIBLE);
        }else cpoDisclaimerTV.setVisibility(View.GONE);

    }

    public void loadSubscriptionPackages() {
        if (getActivity() != null) {
            AppLogger.getInstance().log("VIN", "VIN : " + vin);
            ArrayList packages = AppConfig.getInstance().getPackages(vin);
            // The list's size does not depend on its adapter's content, so the RecyclerView can
            // skip re-measuring when items change.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The first call creates the adapter with the packages, the activity and the VIN;
            // later calls keep that adapter and only replace its items, although a new layout
            // manager is set each time.
            if (adapter == null) {
                adapter = new EnrollmentAdapter(packages, getActivity(), vin);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(packages);
            }
        }
    }
    public void attachPresenter(ClarityDealerEnrollmentPresenter basePresenter) {
        // A null presenter is ignored, so the previously attached presenter stays in place.
        if (basePresenter != null) {
            presenter = basePresenter;
        }
    }
    public void hideProgress() {
        if (isProgressShowing()) {
            progressDialogRef.get().dismiss();
        }
    }
    @Override
    public void showProgress() {
        // A new dialog is created only when none is showing and the fragment is attached. Because
        // it cannot be canceled by back or by an outside touch, hideProgress is its only way out.
        if ((progressDialogRef == null || !isProgressShowing()) && getActivity() != null) {
            progressDialogRef = new WeakReference<>(ProgressDialogHelper.create(new
                    WeakReference<>(getActivity()), R.style.ProgressDialogStyle).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show());
        }
    }
    @Override
    public void onRequestCompleted() {
        // Hiding comes before the activity check, so the dialog closes even when the fragment has
        // detached.
        hideProgress();
        if(getActivity() == null) {
            return;
        }
        FastSetupNavigator.showCompletion(getActivity());
    }
    @Override
    public void onRequestFailed() {
        hideProgress();
        if (getActivity() != null) {
            // Shows an empty title with the default error message.
            AppUtils.showAlertDialog(getActivity(), "", AppUtils.getDefaultErrorMessage(getActivity()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Accept forwards vin directly, while decline first returns when detached. In both
            // cases a presenter must be attached before the tap.
            case R.id.btn_status_accept:
                presenter.acceptEnrollment(vin);
                break;
            case R.id.btn_status_decline:
                if(getActivity() == null) {
                    return;
                }
                presenter.declineEnrollment(vin);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before setPresenter has run there is no presenter, so start is skipped; onStop below
        // does the same for stop.
        if(presenter==null){
            return;
        }
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(presenter==null){
            return;
        }
        presenter.stop();
    }
}
