/*
 * Lists the subscription packages for a vehicle, with accept and decline buttons and a
 * terms-and-conditions line, and passes the user's choice to a GarageCallback presenter.
 * onCreateView binds the views and reads the VIN before building the terms text and the package
 * list. It may also open Bluetooth pairing when the launching intent reports that the device isn't
 * paired. The presenter reports back through showError and the progress dialog methods: an error
 * code of "N" shows an update dialog, and any other code sends the user to ZIP entry. The
 * presenter is started and stopped with the fragment.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.GarageCallback;
import app.callbacks.GarageStatusCallback;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import config.AppConfig;

import androidx.core.content.ContextCompat;

import base.ClickListenerFactory;
import base.ProgressDialogHelper;

import analytics.AnalyticsTracker;

import adapter.EnrollmentAdapter;

import vehicle.StateNameResolver;

import terms.TermsNavigator;

public class SelfEnrollmentFragment extends Fragment implements GarageStatusCallback, View.OnClickListener {

    private TextView termsText;
    private Button acceptButton;
    private Button declineButton;
    /**
     * Holds a ProgressDialogHelper through a weak reference, so the fragment does not keep the
     * dialog alive; the value is cast on each use.
     */
    private WeakReference progressDialogRef;
    private EnrollmentAdapter adapter;
    /**
     * Read from the "key_intent_enrollment_type" extra in onCreateView; only "BT_not_paired"
     * changes what happens.
     */
    private String enrollmentType;
    private RecyclerView recyclerView;
    private GarageCallback presenter;
    /**
     * Starts as an empty string rather than null and keeps that value when the intent has no
     * extras.
     */
    private String vin = "";

    private boolean isProgressShowing() {
        // A missing reference, or one whose dialog has been collected, counts as not showing.
        if (progressDialogRef == null || progressDialogRef.get() == null) return false;
        return ((ProgressDialogHelper) progressDialogRef.get()).isShowing();
    }

    private void setupTerms(TextView termsView) {
        if (getActivity() == null) {
            return;
        }
        // The text is built in two parts: the intro text is coloured as a whole and set, then the
        // terms text is appended as a single clickable span.
        SpannableString textSpan = new SpannableString(SelfEnrollmentFragment.this.getString(R.string.activate_remote_label));

        textSpan.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getActivity(), R.color.terms_conditions_txt_color)),
                0, textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsView.setText(textSpan);

        String termsTextSpan = getString(R.string.spanned_terms_conditions);
        textSpan = new SpannableString(termsTextSpan);

        termsView.setClickable(true);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the terms text
        // would not respond to taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        textSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // User clicked Terms&Conditions
                TermsNavigator.openTerms(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link style: no underline and the terms colour.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(SelfEnrollmentFragment.this.getActivity(), R.color.term_condition_color));
            }
        }, 0, textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.append(textSpan);

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_subscriptionpackage_list);
        acceptButton = view.findViewById(R.id.btn_status_accept);
        declineButton = view.findViewById(R.id.btn_status_decline);
        termsText = view.findViewById(R.id.terms_condition_fast_track);

        // vin must be read here, because the disclaimer lookup below and setupList both use it.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            vin = getActivity().getIntent().getStringExtra("VIN");
        }

        TextView cpoText = view.findViewById(R.id.cpo_disclaimer);
        final String countryCode = StateNameResolver.getVehicleByVin(vin).getCountryCoded();
        // The constant is compared first, so a null country code hides the disclaimer instead of
        // throwing.
        if (("US").equalsIgnoreCase(countryCode)) {
            cpoText.setVisibility(View.VISIBLE);
        } else {
            cpoText.setVisibility(View.GONE);
        }

        AnalyticsTracker.getInstance().trackEvent("view subscription status", "Subscription Status", vin);
    }

    public static SelfEnrollmentFragment newInstance() {
        return new SelfEnrollmentFragment();
    }

    @Override
    public void showError(String errorCode) {
        // "N" in any case shows a two-button dialog: OK dismisses it, and the second button calls
        // onOtaConfirmed, which calls the presenter's onBack. Every other code, including null,
        // opens ZIP entry for this vin.
        if("N".equalsIgnoreCase(errorCode)) {
            new AppUtils.AlertDialogBuilder(getActivity())
                    .showWithTwoButtons(getString(R.string.ota_update_title), getString(R.string.ota_update_message),
                            getString(R.string.schedule_climate_ok).toUpperCase(), getString(R.string.learn_more_label),
                            ClickListenerFactory.create(ClickListenerFactory.create((dialog, which) -> dialog.dismiss())), ClickListenerFactory.create(ClickListenerFactory.create(
                                    (dialog, which) -> onOtaConfirmed(dialog, which))));
        } else {
            presenter.openZipEntry(getActivity(), vin);
        }
    }

    public void setupList() {
        Log.e("VIN", "VIN : " + vin);
        // Packages are fetched per vin from the app configuration.
        ArrayList items = AppConfig.getInstance().getPackages(vin);
        recyclerView.setHasFixedSize(true);
        if (getActivity() == null) return;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once; later calls only replace its items, so the RecyclerView
        // keeps the same adapter.
        if (adapter == null) {
            adapter = new EnrollmentAdapter(items, getActivity(), vin);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    private void onOtaConfirmed(final DialogInterface dialog, final int which) {
        presenter.onBack(getActivity());
    }

    public void bindPresenter(GarageCallback presenter) {
        // A null argument is ignored and leaves any earlier presenter in place.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @Override
    public void hideProgressDialog() {
        if (isProgressShowing()) {
            ((ProgressDialogHelper) progressDialogRef.get()).dismiss();
        }
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is built only when none is showing, so repeated calls don't stack dialogs.
        // The dialog cannot be cancelled by back or by an outside tap.
        if (progressDialogRef == null || !isProgressShowing()) {
            if (getActivity() == null) return;
            progressDialogRef = new WeakReference<>(
                    ProgressDialogHelper.create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .build());
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) return;
        switch (v.getId()) {
            case R.id.btn_status_accept: {
                if (getActivity() == null) return;
                // Accept passes only the vin; decline also passes the activity.
                presenter.acceptEnrollment(vin);
                break;
            }
            case R.id.btn_status_decline: {
                if (getActivity() == null) return;
                presenter.declineEnrollment(getActivity(), vin);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_enrollment_subscription_status, container, false);
        // The order matters: bindViews sets termsText and vin, which setupTerms and setupList then
        // use.
        bindViews(root);
        setupTerms(termsText);
        setupList();
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);


        if (getActivity() != null && getActivity().getIntent() != null) {
            enrollmentType = getActivity().getIntent().getStringExtra("key_intent_enrollment_type");
        }

        // Bluetooth pairing opens only when the enrollment type equals "BT_not_paired", ignoring
        // case.
        if (getActivity() != null && !TextUtils.isEmpty(enrollmentType) && enrollmentType.equalsIgnoreCase("BT_not_paired")) {
            AppUtils.showBluetoothPairing(getActivity(), vin);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void setPresenter(Object presenter) {
        // The cast is unchecked; a null value passes through and is then ignored by bindPresenter.
        bindPresenter((GarageCallback) presenter);
    }
}
