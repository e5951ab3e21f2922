/*
 * Collects a ZIP code for US vehicles or a postal code for other countries, for the vehicle named
 * by the host's VIN extra. It stores the normalized value in the session subscription and then
 * navigates to ZIP verification. onCreateView chooses the input limits from the vehicle's country
 * code. It also installs a text watcher that keeps a space after the third character for CA and
 * reports validity to the host's Next action after every change. A submission comes either from
 * the keyboard's action key or from the host calling submitZip. An optional presenter is started
 * and stopped with the fragment.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callbacks.ServiceListener;
import app.callbacks.ServiceStatusCallback;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import lw.EnrollmentNavigator;
import navigation.ZipNavigator;

import vehicle.StateNameResolver;

import uw.SelectNameMatcher;

import session.AppSession;

/**
 * Screen for entering the ZIP or postal code during self enrollment.
 */
public class SelfEnrollEnterZipFragment extends Fragment implements ServiceStatusCallback, View.OnClickListener {

    private EditText zipEditText;
    /**
     * Holds the text length before the latest edit, as recorded by beforeTextChanged, and is -1
     * until the first change. formatZipInput compares it with the new length to tell typing from
     * deleting.
     */
    private int previousLength = -1;
    private ServiceListener presenter;
    private SelectNameMatcher listener;
    private String vin;
    /**
     * Set in onCreateView. Every check treats only "US", in any case, as a US code, so a null or
     * empty code falls into the postal code branch.
     */
    private String countryCode;

    public SelfEnrollEnterZipFragment() {
        // Required empty public constructor
    }

    /**
     * Runs only for CA and edits the Editable in place. Typing the third character of "A1B"
     * (length 2 to 3) appends a space, giving "A1B ". Deleting from "A1B 2" (length 5) to "A1B "
     * removes the trailing space, giving "A1B". Typing "2" after "A1B" gives "A1B2", which becomes
     * "A1B 2". Each edit of s fires the watcher again, but beforeTextChanged has reset
     * previousLength by then, so the nested pass changes nothing.
     */
    private void formatZipInput(final Editable s) {
        if(!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("CA")){
            if (this.previousLength == 2) {
                if (s.length() > 0) {
                    if (s.length() == 3) {
                        s.append(' ');
                    }
                }
            }
            if (this.previousLength == 5) {
                if (s.length() > 0) {
                    if (s.length() == 4 && s.charAt(3) == ' ') {
                        s.delete(3, 4);
                    }
                }
            }
            if (s.length() > 0) {
                if (s.length() == 4) {
                    if (!Character.toString(' ').equalsIgnoreCase(Character.toString(s.charAt(3)))) {
                        s.insert(3, " ");
                    }
                }
            }
        }
        // Runs after any reformatting, so Next reflects the final text for every country.
        updateNextButtonState();
    }

    private boolean isZipValid(){

        if(!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
            // A US code must be non-empty and pass isValidZipCode; any other country's trimmed
            // text must pass isValidPostalCode.
            return (!TextUtils.isEmpty(zipEditText.getText().toString()) && AppUtils.isValidZipCode(zipEditText.getText().toString().trim()));
        } else {
            return AppUtils.isValidPostalCode(zipEditText.getText().toString().trim());
        }
    }

    /**
     * Called for the keyboard's action key. A valid code is submitted; otherwise an alert asks for
     * a valid ZIP or postal code, depending on the country.
     */
    private boolean handleEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
        if (isZipValid()) {
            submitZip();
        } else {
            if(!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
                AppUtils.showAlertDialog(getContext(), getString(R.string.opt_in_activate_error_title), getString(R.string.enter_valid_zip));
            } else {
                AppUtils.showAlertDialog(getContext(), getString(R.string.opt_in_activate_error_title), getString(R.string.enter_valid_postal_code));
            }

        }
        // Returning false leaves the event unconsumed, so the default handling of the editor
        // action still runs.
        return false;
    }

    /**
     * Create a new instance of this fragment.
     *
     * @return A new instance of fragment SelfEnrollEnterZipFragment.
     */
    public static SelfEnrollEnterZipFragment newInstance() {
        return new SelfEnrollEnterZipFragment();
    }

    public void updateNextButtonState() {
        if(!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
            // Uses the same rule as isZipValid, so the host's Next action agrees with what the
            // action key accepts.
            listener.setNextEnabled((!TextUtils.isEmpty(zipEditText.getText().toString()) && AppUtils.isValidZipCode(zipEditText.getText().toString().trim())));
        } else {
            listener.setNextEnabled(AppUtils.isValidPostalCode(zipEditText.getText().toString().trim()));
        }
    }

    public void submitZip() {
        if (getActivity() != null) {
            // The trimmed text goes through normalizePostalCode before it is stored in the session
            // subscription. Nothing is stored when the fragment has no activity.
            AppSession.getInstance().getSubscription().setZipCode(AppUtils.normalizePostalCode(zipEditText.getText().toString().trim()));
            ZipNavigator.openVerifyZip(getActivity(), vin);
        }
    }

    public void setZipPresenter(ServiceListener presenter) {
        this.presenter = presenter;
    }

    public void showKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // Called from onResume, so the keyboard opens each time the screen comes back.
        AppUtils.showKeyboard(getActivity(), zipEditText);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The listener is set only when the host owns a Next action (SelfEnrollEnterZipActivity,
        // ClarityEnterZipActivity). Any other host leaves it null.
        if (context instanceof SelectNameMatcher) {
            try {
                listener = (SelectNameMatcher) context;
            } catch (final ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement ");
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if ((v.getId() == R.id.tv_having_trouble) && (getActivity() != null)){
            EnrollmentNavigator.openHavingTrouble(getActivity(), vin);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle slavedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.enrollment_enter_zip, container, false);

        // vin stays null when the host's intent has no extras, and that null is then used for the
        // country lookup and for navigation.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            vin = getActivity().getIntent().getStringExtra("VIN");
        }

        zipEditText = view.findViewById(R.id.et_enter_zip);
        final TextView enterZipCaption = view.findViewById(R.id.tv_enter_zip_caption);
        final TextView havingTrouble = view.findViewById(R.id.tv_having_trouble);

        countryCode = StateNameResolver.getVehicleByVin(vin).getCountryCoded();
        if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
            // For US vehicles: at most 5 characters, a number input type, and a raw input type
            // that asks for the phone keypad.
            zipEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            zipEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
            zipEditText.setHint(getString(R.string.enrolment_enter_zip_hint));
        } else {
            // For other countries: up to 7 characters, which fits six characters plus the space
            // that formatZipInput inserts, forced to upper case.
            zipEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
            zipEditText.setHint(getString(R.string.enter_postalcode_label));
            enterZipCaption.setText(getString(R.string.please_enter_postalcode_label));
        }

        havingTrouble.setOnClickListener(this);

        zipEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(final Editable s) {
                formatZipInput(s);
            }


            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
                // Records the length before each edit so formatZipInput can compare it afterwards.
                previousLength = s.length();
            }


            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }
        });
        zipEditText.setOnEditorActionListener(
                (textView, id, keyEvent) -> handleEditorAction(textView, id, keyEvent)
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is optional and is set only through setPresenter or setZipPresenter.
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
    public void setPresenter(final Object presenter) {
        // The cast is unchecked: an object that is not a ServiceListener throws ClassCastException
        // here.
        setZipPresenter((ServiceListener) presenter);
    }
}
