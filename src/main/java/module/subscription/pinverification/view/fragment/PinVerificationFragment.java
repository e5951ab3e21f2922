/*
 * Collects a PIN from a PinView and, when the hosting activity calls submitPin, passes VIN, PIN,
 * program name and an opt-in or opt-out flag to the bound presenter. Arguments written by
 * newInstance are read back in initViews, where the incoming status is turned into that flag. The
 * presenter, set through setPresenter, calls back into the view for success, errors and progress,
 * while PIN validity is relayed to the activity through PinCallback. Presenter start and stop, and
 * EventBus registration, follow the fragment's onStart and onStop.
 */
package module.subscription.pinverification.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import analytics.AnalyticsTracker;

import base.ProgressDialogHelper;

import callbacks.PinCallback;

import com.ralvivia.common.callbacks.events.ReEnterPinSuccessEvent;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.PinView;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import module.subscription.pinverification.view.activity.PinVerificationActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pincontract.PinVerificationPresenter;
import pincontract.PinVerificationView;

import session.AppSession;

/**
 *
 * Fragment to enter the PIN for subscription update
 */
public class PinVerificationFragment extends Fragment implements PinVerificationView,
    PinView.OnPinValueEnteredListener, View.OnClickListener {
  private PinView pinView;
  private TextView pinMismatchText;
  private String pin;
  private String subscriptionStatus;
  private String vinNumber;
  private String programName;
  private PinVerificationPresenter presenter;
  private WeakReference<ProgressDialogHelper> progressDialogRef;
  PinCallback activityCallback;

  /**
   * True only when a dialog is still referenced and not showing; a null or cleared reference gives
   * false.
   */
  private boolean isProgressHidden() {
    return !(progressDialogRef == null || progressDialogRef.get() == null) && !progressDialogRef
        .get()
        .isShowing();
  }

  private void initViews(View view) {
    // Lets the fragment take part in the activity's options menu.
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      subscriptionStatus = getArguments().getString("key_intent_opt_aubscription_status");
      vinNumber = getArguments().getString("vin_number");
      programName = getArguments().getString("key_intent_program_name");
    }
    pinView = view.findViewById(R.id.pinView);
    pinView.setOnPinValueEntered(this);
    pinMismatchText = view.findViewById(R.id.tv_pinMisMatchText);
    TextView forgotPinText = view.findViewById(R.id.tv_forgot_pin);
    forgotPinText.setOnClickListener(this);

    /**
     * an active subscription is opted out, any other status is opted in
     */
    if (!TextUtils.isEmpty(subscriptionStatus) && subscriptionStatus.equalsIgnoreCase(
        "ACTIVE")) {
      // After this branch the field holds either optOut or optIn, so the empty check on it in
      // submitPin cannot fail once the view exists; for example "Active" gives optOut and null
      // gives optIn.
      subscriptionStatus = "optOut";
    } else {
      subscriptionStatus = "optIn";
    }

    if (getActivity() != null) {
      AppUtils.showKeyboard(getActivity(), pinView);
    }

    // Logged each time the view is created, including after recreation.
    AnalyticsTracker.getInstance().trackEvent("view enter pin", "Remote Command");
  }

  /**
   * Keys here must match the ones initViews reads.
   */
  public static PinVerificationFragment newInstance(String vinNumber, String subscriptionStatus, String programName) {

    PinVerificationFragment pinVerificationFragment = new PinVerificationFragment();
    Bundle args = new Bundle();
    args.putString("key_intent_opt_aubscription_status",  subscriptionStatus);
    args.putString("vin_number",  vinNumber);
    args.putString("key_intent_program_name",  programName);
    pinVerificationFragment.setArguments(args);
    return pinVerificationFragment;
  }

  private void setActivityNextEnabled(boolean isNextEnabled) {
    // activityCallback is assigned in onAttach only when the host is PinVerificationActivity.
    activityCallback.setNextEnabled(isNextEnabled);
  }

  @Override
  public void onPinEntered(String enteredPin) {
    // Only stores the value; nothing is sent until submitPin runs.
    pin = enteredPin;
  }

  @Override
  public void onPinUpdateSuccess() {
    // Clearing the field and hiding the mismatch text happen even when detached; only the dialog
    // needs an activity.
    pinView.clear();
    pinMismatchText.setVisibility(View.INVISIBLE);
    if (getActivity() == null) {
      return;
    }

    new AppUtils.AlertDialogBuilder(getActivity()).showDialog(getString(R.string.start_new_pin_label), getString(R.string.update_pin_success_title), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
      }
    });

  }

  public void showPinMismatch() {
    pinMismatchText.setVisibility(View.VISIBLE);
    pinView.clear();
  }

  /**
   * Hides the keyboard and submits the entered PIN
   * for the opt in or opt out update
   */
  public void submitPin() {
    if (getActivity() == null) {
      return;
    }
    AppUtils.hideKeyboard(getActivity());
    // Returns without feedback when a value is missing, for example when no PIN has been entered
    // yet and pin is still null.
    if (TextUtils.isEmpty(vinNumber) || TextUtils.isEmpty(pin) || TextUtils.isEmpty(programName) ||
        TextUtils.isEmpty(subscriptionStatus))
      return;

    if (AppUtils.isNetworkAvailable()) {
      // Needs a presenter bound through setPresenter beforehand.
      presenter.updatePin(vinNumber, pin, programName, subscriptionStatus);
    }   else {
      if (getActivity() != null) {
        AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
      }
    }
  }

  public void bindPresenter(PinVerificationPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onPinValidityChanged(boolean isValid) {
    // Logged on every validity change, whether to valid or invalid.
    AnalyticsTracker.getInstance().trackEvent("submit enter pin", "Remote Command");
    setActivityNextEnabled(isValid);
  }
  @Override
  public void onPinError(String errorMsg, String errorCode) {
    // Any error first dismisses a showing progress dialog.
    hideProgress();
    // Code "100048" shows the not-allowed alert, "10569" goes to handlePinError, and any other
    // code, including empty, shows the server message under the failure title.
    if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("100048")) {
      if (getActivity() != null) {
        AppUtils.showAlertDialog(getActivity(), getString(R.string.opt_in_activate_error_title), getString(R.string.optin_optout_not_allowed_msg));
      }
    }
    else if (!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("10569")) {
      handlePinError(errorMsg);
    } else {
      if (getActivity() != null) {
        AppUtils.showAlertDialog(getActivity(), getString(R.string.pin_failed_title), errorMsg);
      }
    }
  }

  private void handlePinError(String errorMessage) {
    // Compared ignoring case; any other message with that code shows nothing.
    if (errorMessage.equalsIgnoreCase("Invalid Telematics PIN")) {
      showPinMismatch();
    }
  }

  @Override
  public void onGenericError() {
    if (getActivity() != null) {
      new AppUtils.AlertDialogBuilder(getActivity()).showDialog(getResources().getString(R.string.err_msg_generic), getResources().getString(R.string.opt_in_activate_error_title), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
        }
      });
    }
  }

  @Override
  public void setPresenter(final PinVerificationPresenter presenter) {
    bindPresenter(presenter);
  }

  @Override
  public void hideProgress() {
    // Dismisses only a showing dialog and then drops the reference, so the next showProgress
    // builds a new one.
    if (!(progressDialogRef == null || progressDialogRef.get() == null) && progressDialogRef
        .get()
        .isShowing()) {
      progressDialogRef.get().dismiss();
      progressDialogRef = null;
    }
  }

  @Override
  public void showProgress() {
    // A dialog is built only when no reference is held or isProgressHidden is true, and only
    // while an activity is attached.
    if ((progressDialogRef == null || isProgressHidden())) {
      if (getActivity() == null) {
        return;
      }

      // The dialog is held only through a weak reference; it cannot be cancelled by back or
      // outside touch, so hideProgress is what dismisses it.
      progressDialogRef = new WeakReference<>(ProgressDialogHelper.create(new WeakReference<>(
          getActivity()), R.style.ProgressDialogStyle).setCancelable(false)
          .setCanceledOnTouchOutside(false)
          .build());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast runs only for PinVerificationActivity, which implements PinCallback, so for that
    // host it succeeds.
    if (context instanceof PinVerificationActivity) {
      try {
        activityCallback = (PinCallback) context;
      } catch (ClassCastException e) {
        throw new ClassCastException(context.toString() + " must implement ");
      }
    }
  }

  // handle Forgot Pin click
  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.tv_forgot_pin) {
      AnalyticsTracker.getInstance().trackEvent("tap forgot pin", "Remote Command");

      // These session values are set before the attach check, so they are stored even if the
      // fragment has detached.
      AppSession.getInstance().getUserSession().setVinForSecurityPinUpdate(vinNumber);
      AppSession.getInstance().getUserSession().setSecurityPinUpdateFromManageFeatures(true);
      if (this.getActivity() == null)
        return;

      presenter.onForgotPinClicked(getActivity());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pinverification, container, false);
    initViews(view);
    return view;
  }

  /**
   * Sticky delivery hands over an event posted before registration in onStart; removing it
   * afterwards stops it from being delivered again on the next onStart.
   */
  @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
  public void onPinUpdateSuccessEvent(ReEnterPinSuccessEvent event) {
    if (event != null) {
      presenter.onPinUpdateSuccess();
      EventBus.getDefault().removeStickyEvent(event);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Skipped when no presenter has been bound yet.
    if (presenter != null) {
      presenter.start();
    }
    // The isRegistered check avoids EventBus's exception on registering the same subscriber twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (presenter != null) {
      presenter.stop();
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}
