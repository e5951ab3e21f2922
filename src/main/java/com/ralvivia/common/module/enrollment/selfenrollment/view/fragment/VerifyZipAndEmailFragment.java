/*
 * Collects an email address and a ZIP or postal code for the vehicle whose VIN arrives in the host
 * activity's intent, and sends them to a bound presenter for verification. The vehicle's country
 * code, looked up once in onCreateView, drives every country-specific choice. "US" in any case
 * gets a five-digit ZIP field and ZIP wording; every other value, including empty, gets a
 * seven-character upper-case postal field, and "CA" also gets automatic space formatting. Each
 * text change re-runs updateVerifyButton, which enables or disables the host's Next item through
 * the callback captured in onAttach. Next or the keyboard action leads to submitVerification, and
 * the presenter answers through showProgress, hideProgress and onVerificationFailed.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import app.callbacks.NotifyPresenterCallback;
import app.callbacks.NotifyStatusCallback;

import lw.EnrollmentNavigator;

import base.ProgressDialogHelper;

import vehicle.StateNameResolver;

import uw.SelectNameMatcher;

public class VerifyZipAndEmailFragment extends Fragment implements NotifyStatusCallback, View.OnClickListener {
    /**
     * The host activity, captured in onAttach; it stays null when the host does not implement the
     * interface.
     */
    private SelectNameMatcher callback;
    /**
     * Bound through setPresenter; onStart and onStop skip the presenter while it is still null.
     */
    private NotifyPresenterCallback presenter;
    private EditText zipEditText;
    private EditText emailEditText;
    /**
     * Held weakly so the fragment does not keep the dialog alive; the target can be cleared at any
     * time, so isProgressShowing checks both the reference and its target.
     */
    private WeakReference<ProgressDialogHelper> progressDialogRef;
    /**
     * Read from the host intent's "VIN" extra in onCreateView, then used for the country lookup,
     * the verification request and the having-trouble link.
     */
    private String vin;
    /**
     * Compared case-insensitively with "US" and "CA"; null or empty falls into the non-US postal
     * branch everywhere.
     */
    private String countryCode;

    /**
     * Field length recorded in beforeTextChanged, so afterTextChanged can tell typing from
     * deleting; -1 until the first edit.
     */
    private int lastZipLength = -1;

    @Override
    public void setPresenter(Object presenter) {
        this.bindPresenter((NotifyPresenterCallback) presenter);
    }

    @Override
    public void hideProgress() {
        // Dismisses only a dialog that is still referenced and showing, so calling this with no
        // dialog does nothing.
        if (this.isProgressShowing()) {
            this.progressDialogRef.get().dismiss();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void bindPresenter(NotifyPresenterCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress() {
        // A new dialog is created only when none is showing, so repeated calls during one request
        // do not stack dialogs. Back and outside taps cannot cancel it, so only hideProgress
        // closes it.
        if (this.progressDialogRef == null || !this.isProgressShowing()) {
            // A detached fragment has no activity to show the dialog in, so the request is
            // skipped.
            if (this.getActivity() == null) {
                return;
            }
            this.progressDialogRef = new WeakReference<>(ProgressDialogHelper.create(new WeakReference<>(this.getActivity()), R.style.ProgressDialogStyle).setCancelable(false).setCanceledOnTouchOutside(false).show());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is set only under a host that owns a Next action (VerifyZipAndEmailActivity,
        // ClarityEmailZipActivity). updateVerifyButton uses it on every text change, so this
        // fragment must be hosted by one.
        if (!(context instanceof SelectNameMatcher))
            return;
        try {
            this.callback = (SelectNameMatcher) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement ");
        }
    }


    /**
     * An empty field is rejected before AppUtils.isValidEmail sees it; the format check runs on
     * trimmed text, so surrounding spaces do not count against the address.
     */
    private boolean isEmailValid() {
        return !TextUtils.isEmpty(this.emailEditText.getText().toString())
                && AppUtils.isValidEmail(this.emailEditText.getText().toString().trim());
    }

    /**
     * Under "US" the field must be non-empty and pass the ZIP check; under any other country the
     * trimmed text goes straight to AppUtils.isValidPostalCode.
     */
    private boolean isZipValid() {
        if (!TextUtils.isEmpty(this.countryCode) && this.countryCode.equalsIgnoreCase("US")) {
            return !TextUtils.isEmpty(this.zipEditText.getText().toString()) && AppUtils.isValidZipCode(this.zipEditText.getText().toString().trim());
        } else {
            return AppUtils.isValidPostalCode(this.zipEditText.getText().toString().trim());
        }
    }

    /**
     * Handles the keyboard action on the ZIP field: it submits when both fields pass, otherwise it
     * shows one alert naming the email, the code, or both. Returning false leaves the action
     * unconsumed, so the editor's default handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (this.isEmailValid() && this.isZipValid()) {
            this.submitVerification();
        } else if (!this.isEmailValid() && !this.isZipValid()) {
            this.showZipOrEmailError();
        } else if (!this.isEmailValid()) {
            AppUtils.showAlertDialog(this.getContext(), this.getString(R.string.opt_in_activate_error_title), this.getString(R.string.enter_valid_email_text));
        } else if (!this.isZipValid()) {
            showInvalidZipError();
        }
        return false;
    }

    public static VerifyZipAndEmailFragment newInstance() {
        return new VerifyZipAndEmailFragment();
    }

    /**
     * Alert for both fields invalid, worded for ZIP or postal code by the same country split as
     * the field.
     */
    private void showZipOrEmailError() {
        if (!TextUtils.isEmpty(this.countryCode) && this.countryCode.equalsIgnoreCase("US")) {
            AppUtils.showAlertDialog(this.getContext(), this.getString(R.string.opt_in_activate_error_title), this.getString(R.string.enter_valid_email_zip));
        } else {
            AppUtils.showAlertDialog(this.getContext(), this.getString(R.string.opt_in_activate_error_title), this.getString(R.string.enter_valid_email_postal_code));
        }
    }

    private void showInvalidZipError() {
        if (!TextUtils.isEmpty(this.countryCode) && this.countryCode.equalsIgnoreCase("US")) {
            AppUtils.showAlertDialog(this.getContext(), this.getString(R.string.opt_in_activate_error_title), this.getString(R.string.enter_valid_zip));
        } else {
            AppUtils.showAlertDialog(this.getContext(), this.getString(R.string.opt_in_activate_error_title), this.getString(R.string.enter_valid_postal_code));
        }
    }

    /**
     * Repeats the checks of isEmailValid and isZipValid and hands the result to the host, so Next
     * is enabled only when both pass. For example, an empty email disables Next whatever the code
     * field holds. Needs the views from onCreateView and the callback from onAttach.
     */
    public void updateVerifyButton() {
        boolean isEmailValid = !TextUtils.isEmpty(this.emailEditText.getText().toString()) && AppUtils.isValidEmail(this.emailEditText.getText().toString().trim());

        if (isEmailValid) {
            if (!TextUtils.isEmpty(this.countryCode) && this.countryCode.equalsIgnoreCase("US")) {
                boolean isZipValid = !TextUtils.isEmpty(this.zipEditText.getText().toString()) && AppUtils.isValidZipCode(this.zipEditText.getText().toString().trim());
                this.callback.setNextEnabled(isZipValid);
            } else {
                boolean isZipValid = AppUtils.isValidPostalCode(this.zipEditText.getText().toString().trim());
                this.callback.setNextEnabled(isZipValid);
            }
        } else {
            this.callback.setNextEnabled(false);
        }

    }

    public void hideKeyboard() {
        // The input method service is reached through the activity, so a detached fragment returns
        // early.
        if (this.getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Shared entry point for the host's Next item and the keyboard action; it needs a bound
     * presenter. The keyboard is hidden first, then the trimmed email, the code passed through
     * AppUtils.normalizePostalCode and the VIN go to the presenter.
     */
    public void submitVerification() {
        this.hideKeyboard();
        this.presenter.verifyEmailAndZip(this.emailEditText.getText().toString().trim(), AppUtils.normalizePostalCode(this.zipEditText.getText().toString().trim()), this.vin);
    }

    /**
     * Presenter callback for a rejected verification; the alert follows the US or postal wording,
     * and nothing is shown once the fragment is detached.
     */
    @Override
    public void onVerificationFailed() {
        if (this.getActivity() != null) {
            String countryCode;
            if (!TextUtils.isEmpty(countryCode = this.countryCode) && countryCode.equalsIgnoreCase("US")) {
                AppUtils.showAlertDialog(this.getActivity(), this.getResources().getString(R.string.verification_failed_title), this.getResources().getString(R.string.verification_email_zip_failed));
            } else {
                AppUtils.showAlertDialog(this.getActivity(), this.getResources().getString(R.string.verification_failed_title), this.getResources().getString(R.string.verification_email_postal_code_failed));
            }

        }
    }

    private boolean isProgressShowing() {
        return this.progressDialogRef != null && this.progressDialogRef.get() != null && this.progressDialogRef.get().isShowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        this.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.enrollment_verify_zip, container, false);
        // The VIN has to be read before the country lookup below, which depends on it; a missing
        // activity, intent or extras leaves vin null.
        if (this.getActivity() != null) {
            if (this.getActivity().getIntent() != null) {
                if (this.getActivity().getIntent().getExtras() != null) {
                    this.vin = this.getActivity().getIntent().getStringExtra("VIN");
                }
            }
        }


        this.zipEditText = view.findViewById(R.id.et_enter_zip);
        this.emailEditText = view.findViewById(R.id.et_enter_email);
        TextView zipCaption = view.findViewById(R.id.tv_enter_zip_caption);
        TextView havingTroubleTextView = view.findViewById(R.id.tv_having_trouble);
        TextView verifyLater = view.findViewById(R.id.tv_verify_later);
        // The country is resolved once per view creation, before the filters, hint and caption
        // that depend on it are set.
        this.countryCode = StateNameResolver.getVehicleByVin(this.vin).getCountryCoded();

        if (!TextUtils.isEmpty(this.countryCode) && this.countryCode.equalsIgnoreCase("US")) {
            // US: at most 5 characters, on a numeric keyboard.
            this.zipEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            // The number type installs digit-only key handling; setRawInputType then changes only
            // the type reported to the keyboard, so a phone pad is shown while digit handling
            // stays.
            this.zipEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.zipEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
            this.zipEditText.setHint(this.getString(R.string.enrolment_enter_zip_hint));
        } else {
            // Seven characters fit a Canadian code with its space, e.g. "K1A 0B1"; AllCaps
            // upper-cases letters as they are typed.
            this.zipEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
            this.zipEditText.setHint(this.getString(R.string.enter_postalcode_label));
            zipCaption.setText(this.getString(R.string.verify_email_postal_label));
        }

        // Both links go to onClick, which tells them apart by view id.
        havingTroubleTextView.setOnClickListener(this);
        verifyLater.setOnClickListener(this);
        this.emailEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                VerifyZipAndEmailFragment.this.updateVerifyButton();
            }
        });
        this.zipEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the length before the change, which the afterTextChanged rules below
                // read.
                lastZipLength = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Keeps the space after the third character of a Canadian postal code
                if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("CA")) {
                    // Typing the third character (length 2 to 3) appends the space, so "K1A"
                    // becomes "K1A ". Edits made here run this watcher again; the nested call sees
                    // length 4 with a space at index 3 and changes nothing.
                    if (lastZipLength == 2 && s.length() > 0 && s.length() == 3) {
                        s.append(' ');
                    }

                    // A backspace from 5 to 4 characters also drops the trailing space, e.g. "K1A
                    // 0" becomes "K1A " and then "K1A"; only the space is dropped.
                    if (lastZipLength == 5 && s.length() > 0 && s.length() == 4 && s.charAt(3) == ' ') {
                        s.delete(3, 4);
                    }

                    // Restores a missing space whenever the field reaches four characters by any
                    // path. For example, deleting "K1A " down to "K1A" and then typing "0" gives
                    // "K1A0", which becomes "K1A 0".
                    if (s.length() > 0 && s.length() == 4 && !Character.toString(' ').equalsIgnoreCase(Character.toString(s.charAt(3)))) {
                        s.insert(3, " ");
                    }
                }

                // Runs after the formatting, so Next is judged on the final text.
                VerifyZipAndEmailFragment.this.updateVerifyButton();
            }
        });
        this.zipEditText.setOnEditorActionListener((v, actionId, event) -> this.onEditorAction(v, actionId, event));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle forwarding is skipped until setPresenter has bound a presenter.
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
    public void onClick(View v) {
        // Navigation needs an activity, so clicks on a detached fragment are ignored.
        if (this.getActivity() != null) {
            FragmentActivity activity = this.getActivity();
            if (v.getId() == R.id.tv_having_trouble) {
                EnrollmentNavigator.openHavingTrouble(activity, this.vin);
            } else if (v.getId() == R.id.tv_verify_later) {
                EnrollmentNavigator.openVerifyLater(activity);
            }

        }
    }
}
