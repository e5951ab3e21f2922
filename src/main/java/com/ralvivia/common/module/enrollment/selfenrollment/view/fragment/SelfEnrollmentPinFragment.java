/*
 * Creates the enrollment PIN in two passes, first entry and then re-entry, keeping both values in
 * the session subscription. When the two match, it asks an AccountLinkCallback presenter to
 * activate the vehicle. The current pass is read from the heading text, and handlePinSubmitted
 * moves to re-entry by setting the re-entry heading. The arguments carry the VIN and an optional
 * retry flag, both read in onCreate; on a retry, onCreateView sends activation at once. The
 * presenter reports back through the progress callbacks, through notifyError, which offers call,
 * retry and close, and through onRdrStatus, which routes to the new or existing RDR screen.
 */
package com.ralvivia.common.module.enrollment.selfenrollment.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callbacks.AccountLinkCallback;
import app.callbacks.AccountLinkStatusCallback;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.PinView;
import com.ralvivia.hondalink.connect.R;

import navigation.ErrorNavigator;
import navigation.RdrNavigator;

import event.VehicleEvent;

import org.greenrobot.eventbus.EventBus;

import vehicle.StateNameResolver;

import uw.SelectNameMatcher;

import session.AppSession;

/**
 * Screen for creating and confirming the enrollment PIN.
 */
public class SelfEnrollmentPinFragment extends Fragment implements AccountLinkStatusCallback, PinView.OnPinValueEnteredListener {

    private PinView pinView;
    private TextView headingText;
    private TextView errorText;

    private AccountLinkCallback presenter;
    /**
     * A value equal to "KEY_INTENT_RETRY_ENROLLMENT", in any case, marks a retry; the flag is
     * cleared after the single retry request.
     */
    private String retryFlag;
    /**
     * Receives onPinValidityChanged calls and stays null unless the host is a SelectNameMatcher.
     */
    private SelectNameMatcher listener;
    private String vin;

    private LinearLayout progressBar;

    public SelfEnrollmentPinFragment() {
        // Required empty public constructor
    }

    /**
     * Read arguments.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        // Each key is read only when present, so a missing key leaves retryFlag or vin null.
        if (null != args && args.containsKey("KEY_INTENT_RETRY_ENROLLMENT")) {
            retryFlag = getArguments().getString("KEY_INTENT_RETRY_ENROLLMENT");
        }

        if (null != args && args.containsKey("VIN")) {
            vin = getArguments().getString("VIN");
        }
    }

    private void handleRdrStatus() {
        if (getActivity() == null) return;

        // Only the two mismatch statuses open the existing-RDR screen; "rdr not exist" and every
        // other value open the new-RDR screen.
        final String rdrStatus = AppUtils.getRdrStatus();
        switch (rdrStatus) {
            case "rdr not exist":
                RdrNavigator.openNewRdr(getActivity(), vin);
                break;
            case "rdr exist and email not matches":
            case "rdr exist and zip not matches":
                RdrNavigator.openExistingRdr(getActivity(), vin);
                break;
            default:
                RdrNavigator.openNewRdr(getActivity(), vin);
                break;
        }
    }

    /**
     * Create a new instance of this fragment.
     *
     * @return A new instance of fragment SelfEnrollmentPinFragment.
     */
    public static SelfEnrollmentPinFragment newInstance(final String retryFlag, final String vin) {
        final SelfEnrollmentPinFragment fragment = new SelfEnrollmentPinFragment();
        // Both values go into the arguments so they survive fragment recreation and are available
        // to readArguments.
        final Bundle args = new Bundle();
        args.putString("KEY_INTENT_RETRY_ENROLLMENT", retryFlag);
        args.putString("VIN", vin);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean pinsMatch() {
        // Calls equals on the confirmed PIN with the first PIN as its argument, using the values
        // that onPinEntered stored.
        return (AppSession.getInstance().getSubscription().getSubscriptionConfirmedPinNumber().equals(
                AppSession.getInstance().getSubscription().getSubscriptionPinNumber()));
    }

    @Override
    public void notifyError(final String vin, final String error) {
        // No dialog is shown when the activity is missing, finishing or destroyed, because a
        // dialog cannot be shown on such a window.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        new AppUtils.AlertDialogBuilder(getActivity())
                .showThreeButtonDialog(getActivity().getResources().getString(R.string.my23_dealer_network_error_alert_title),
                        getActivity().getResources().getString(R.string.enrollment_activation_error_body) + " " + error,
                        getActivity().getResources().getString(R.string.call).toUpperCase(),
                        getActivity().getResources().getString(R.string.retry_label).toUpperCase(),
                        getActivity().getResources().getString(R.string.enrollment_dialog_close).toUpperCase(),

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // Before support is called, the vehicle for this vin is posted as
                                // a sticky event, so a subscriber registered later still receives
                                // it. The error is encoded before it is passed on.
                                final VmVehicleModel vehicleModel = StateNameResolver.getVehicleByVin(vin);
                                EventBus.getDefault().postSticky(new VehicleEvent(vehicleModel));
                                presenter.callSupport(getActivity(), AppUtils.encodeValue(error));
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // Retry sends the same activation request that a matching PIN
                                // sends.
                                presenter.activateVehicle(vin, "accountExpressTag");
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                if (getActivity() == null) return;
                                ErrorNavigator.openDealerError(getActivity());
                            }
                        }
                );
    }

    @Override
    public void onPinEntered(final String pin) {
        // The same callback stores the PIN in the first or the confirmed slot, depending on the
        // mode when the PIN is entered.
        if (isReenterMode()) {
            AppSession.getInstance().getSubscription().setSubscriptionConfirmedPinNumber(pin);
        } else {
            AppSession.getInstance().getSubscription().setSubscriptionPinNumber(pin);
        }
    }

    public void setHeadingText(final String text) {
        headingText.setText(text);
    }

    public void clearPin() {
        pinView.clear();
    }

    public boolean isReenterMode() {
        // The mode is not stored separately: it is true only while the heading equals the re-entry
        // string, ignoring case.
        return headingText.getText().toString().equalsIgnoreCase(getString(R.string.reenter_pin_desc));
    }

    /**
     * The first submit switches to re-entry, clears the view and reopens the keyboard. Later
     * submits compare the two PINs: a match sends the activation; a mismatch shows the error and
     * stays in re-entry mode, so the user can try again.
     */
    public void handlePinSubmitted() {
        AppUtils.hideKeyboard(getActivity());
        if (isReenterMode()) {
            // The old error is hidden first, so a match clears it before activation is sent.
            setErrorVisibility(View.GONE);
            if (!pinsMatch()) {
                setErrorVisibility(View.VISIBLE);
                showKeyboard();
            } else {
                presenter.activateVehicle(vin, "accountExpressTag");
            }
            return;
        }
        // Setting this heading is what puts the fragment into re-entry mode for the next submit.
        setHeadingText(getString(R.string.reenter_pin_desc));
        clearPin();
        showKeyboard();
    }

    public void setErrorVisibility(final int visibility) {
        errorText.setVisibility(visibility);
    }

    public void bindPresenter(final AccountLinkCallback presenter) {
        this.presenter = presenter;
    }

    public void showKeyboard() {
        if (getActivity() == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's current state rather than only showing it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onRequestAnswered() {
        // The progress bar belongs to the host activity's layout. It is hidden when a request has
        // its answer and shown when one is sent.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRequestSent() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof SelectNameMatcher) {
            try {
                listener = (SelectNameMatcher) context;
            } catch (final ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement ");
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read in onCreate, so retryFlag and vin are ready before onCreateView
        // uses them.
        readArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.fragment_pin_creation, container, false);
        // The bar is looked up in the host activity's views, so the host layout must contain
        // layout_progressbar; requireActivity throws if the fragment is not attached.
        progressBar = requireActivity().findViewById(R.id.layout_progressbar);

        pinView = view.findViewById(R.id.pinView);
        // This fragment receives both onPinEntered and onPinValidityChanged from the PinView.
        pinView.setOnPinValueEntered(this);
        headingText = view.findViewById(R.id.tv_heading);
        errorText = view.findViewById(R.id.tv_errorTxt);

        // On a retry with a vin, the vin is stored in the session and the request is sent straight
        // away, once: the flag is dropped so a rebuilt view or fragment doesn't send it again. The
        // presenter must be bound before the view is created.
        if (!TextUtils.isEmpty(retryFlag) && retryFlag.equalsIgnoreCase("KEY_INTENT_RETRY_ENROLLMENT")) {
            if (!TextUtils.isEmpty(vin)) {
                AppSession.getInstance().setVin(vin);
                presenter.activateVehicle(vin, "accountExpressTag");
                retryFlag = null;
                getArguments().remove("KEY_INTENT_RETRY_ENROLLMENT");
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is optional; when none is bound, the lifecycle calls are skipped.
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
    public void onRdrStatus() {
        // The routing depends only on the status string that AppUtils returns, not on any argument
        // from the presenter.
        handleRdrStatus();
    }

    @Override
    public void setPresenter(final Object presenter) {
        // The cast is unchecked: an object that is not an AccountLinkCallback throws
        // ClassCastException here.
        bindPresenter((AccountLinkCallback) presenter);
    }

    @Override
    public void onPinValidityChanged(final boolean isEnabled) {
        // Forwarded to the host. The listener is set only when the host owns a Next action
        // (SelfEnrollmentPinActivity, ClarityCreatePinActivity).
        listener.setNextEnabled(isEnabled);
    }
}
