/*
 * Shows a subscription program's terms and hands Accept to the presenter with the VIN, status and
 * program name from the fragment arguments. The presenter is set from outside. Each onStart starts
 * it and asks for the terms, which come back through showTerms or showLoadError, and onStop stops
 * it. Decline only closes the host activity.
 */
package module.subscription.termsandconditions.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import termspresentermodule.TermsPresenterModule;

/**
 * The terms of the subscription program that the user opts in or out of. Accept is on only once
 * the terms are shown, and leads to the PIN that confirms the change.
 */
public class SubscriptionTermsAndConditionsFragment extends Fragment implements View.OnClickListener {
  private TextView titleText;
  private TextView contentText;
  private Button acceptButton;
  /**
   * These three fields are filled from the arguments in onCreateView and passed unchanged to the
   * presenter.
   */
  private String subscriptionStatus;
  private String vinNumber;
  private String programName;
  private TermsPresenterModule presenter;

  /**
   * Keys match the intent extras of the terms and PIN verification screens.
   */
  public static SubscriptionTermsAndConditionsFragment newInstance(String subscriptionStatus, String vinNumber, String programName) {
    SubscriptionTermsAndConditionsFragment fragment = new SubscriptionTermsAndConditionsFragment();
    Bundle args = new Bundle();
    args.putString("key_intent_opt_aubscription_status", subscriptionStatus);
    args.putString("vin_number", vinNumber);
    args.putString("key_intent_program_name", programName);
    fragment.setArguments(args);
    return fragment;
  }

  public void setPresenter(TermsPresenterModule presenter) {
    this.presenter = presenter;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_subscriptiontermsandconditions, container, false);
    // With no arguments the three fields stay null, and the presenter receives those nulls.
    if (getArguments() != null) {
      subscriptionStatus = getArguments().getString("key_intent_opt_aubscription_status");
      vinNumber = getArguments().getString("vin_number");
      programName = getArguments().getString("key_intent_program_name");
    }
    titleText = view.findViewById(R.id.tv_terms_title);
    contentText = view.findViewById(R.id.tv_terms_content);
    acceptButton = view.findViewById(R.id.btn_accept);
    acceptButton.setEnabled(false);
    acceptButton.setOnClickListener(this);
    view.findViewById(R.id.btn_decline).setOnClickListener(this);
    return view;
  }

  /**
   * This is the only place that enables Accept, so the button stays off until the presenter has
   * delivered terms.
   */
  public void showTerms(String title, String content) {
    titleText.setText(title);
    contentText.setText(content);
    acceptButton.setEnabled(true);
  }

  public void showLoadError() {
    // The load answer can arrive after the fragment has detached, so with no activity no dialog is
    // shown.
    if (getActivity() != null) {
      AppUtils.showAlertDialog(getActivity(), getString(R.string.terms_load_error_title), getString(R.string.terms_load_error));
    }
  }

  @Override
  public void onClick(View v) {
    // Both buttons need the activity, so a click after detaching does nothing.
    if (getActivity() == null) {
      return;
    }
    if (v.getId() == R.id.btn_accept) {
      presenter.acceptTerms(getActivity(), vinNumber, subscriptionStatus, programName);
    } else if (v.getId() == R.id.btn_decline) {
      // Decline calls no presenter method and makes no change.
      getActivity().finish();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (presenter != null) {
      // The terms are requested again on every start, so they reload each time the fragment
      // becomes visible.
      presenter.start();
      presenter.loadTerms(vinNumber, programName);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (presenter != null) {
      // Stopping is paired with the start in onStart.
      presenter.stop();
    }
  }
}
