package com.ralvivia.common.module.dtcu.enrollment.dealernew.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ralvivia.common.module.dtcu.enrollment.dealernew.interactor.DealerEnrollmentView;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.PresenterFragment;
import navigation.DealerNavigator;
import presenter.EnrollmentZipPresenter;

/**
 * The dealer enrollment's postal-code step: the owner enters the ZIP or postal code of the
 * vehicle's sales record, which confirms the dealer's enrollment link. The host's Next is enabled
 * while the code is a valid one.
 */
public class NewDealerEnrollmentZipFragment extends PresenterFragment<EnrollmentZipPresenter> {
    private static final String ARG_VIN = "VIN";
    private static final String ARG_TOKEN = "token";
    private static final String ARG_PLATFORM = "Bev3EOTelematicsPlatform";
    private static final String ARG_TYPE = "Bev3EOEnrollmentType";

    private EditText zipEditText;
    private View progress;

    public static NewDealerEnrollmentZipFragment newInstance(String vin, String token, String platform, String type) {
        Bundle args = new Bundle();
        args.putString(ARG_VIN, vin);
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_PLATFORM, platform);
        args.putString(ARG_TYPE, type);
        NewDealerEnrollmentZipFragment fragment = new NewDealerEnrollmentZipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_dealer_enrollment_zip, container, false);
        zipEditText = view.findViewById(R.id.et_enter_zip);
        progress = view.findViewById(R.id.pb_dealer_enrollment);
        // "K1A 0B1" with its space; letters in upper case
        zipEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
        zipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });
        return view;
    }

    /** Tells the host whether Next can be used: a valid code is entered. */
    public void updateNextButtonState() {
        if (getActivity() instanceof DealerEnrollmentView) {
            ((DealerEnrollmentView) getActivity()).setNextEnabled(zipEditText != null && presenter != null
                    && presenter.isValidCode(code()));
        }
    }

    /** Sends the code, when it is a valid one. */
    public void onNextClicked() {
        if (presenter.isValidCode(code())) {
            AppUtils.hideKeyboard(getActivity());
            presenter.submit(requireArguments().getString(ARG_VIN), requireArguments().getString(ARG_TOKEN), code());
        }
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The vehicle is enrolled: OK leaves the flow for the dashboard. */
    public void showEnrolled() {
        AppUtils.showAlertDialogWithListener(requireActivity(), getString(R.string.dealer_enrollment_done_title),
                getString(R.string.dealer_enrollment_done_msg), (dialog, which) -> DealerNavigator.exit(requireActivity(), true));
    }

    public void showError(String message) {
        AppUtils.showAlertDialog(requireContext(), getString(R.string.dealer_enrollment_error_title), message);
    }

    private String code() {
        return zipEditText.getText().toString().trim();
    }
}
