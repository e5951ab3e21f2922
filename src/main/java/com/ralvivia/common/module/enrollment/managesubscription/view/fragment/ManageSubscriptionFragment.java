/*
 * Shows the subscription packages for the vehicle whose VIN comes from the host activity's intent,
 * plus one button whose label decides between opening subscription management and calling an
 * agent. onCreateView reads the VIN, sets what is visible from the vehicle's country and
 * enrollment state, loads the package list and registers a call-state listener, which
 * onDestroyView removes. When a call that rang or went off-hook returns to idle, the listener
 * reports the end to the application's call tracker and to the presenter. The presenter arrives
 * through setPresenter, is started and stopped with the fragment, handles clicks, and calls back
 * into the error, progress and enrollment methods.
 */
package com.ralvivia.common.module.enrollment.managesubscription.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import adapter.EnrollmentAdapter;
import subscriptionnavigation.SubscriptionNavigator;
import agent.AgentPhoneProvider;
import logging.AppLogger;
import session.AppSession;
import analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import config.AppConfig;

import base.ClickListenerFactory;
import base.ProgressDialogHelper;

import vehicle.StateNameResolver;

import subscriptioncontract.ManageSubscriptionPresenter;
import subscriptioncontract.ManageSubscriptionScreen;

public class ManageSubscriptionFragment extends Fragment implements ManageSubscriptionScreen, View.OnClickListener {

    /**
     * onStart and onStop tolerate a null presenter, but the click handlers, showError and both
     * call listeners dereference it directly.
     */
    private ManageSubscriptionPresenter presenter;
    /**
     * Stays empty until onCreateView reads the "VIN" extra. If extras exist but hold no "VIN",
     * getStringExtra makes it null.
     */
    private String vin = "";
    /**
     * Created by the first loadSubscriptionPackages call and kept, so later loads only replace its
     * items.
     */
    private EnrollmentAdapter adapter;
    /**
     * Null means no dialog is recorded, either because none was created or because
     * hideProgressDialog dismissed one.
     */
    private WeakReference<ProgressDialogHelper> progressDialogRef;
    /**
     * Built once by onVehicleEnrolled. The null check there stops later calls from building
     * another.
     */
    private AlertDialog enrollAlertDialog;
    private Button callAgentButton;
    private RecyclerView recyclerView;
    /** The call-state listener that the view registered, unregistered when the view goes. */
    private Object callStateListener;

    public static ManageSubscriptionFragment newInstance() {
        return new ManageSubscriptionFragment();
    }

    /**
     * True only when a dialog is recorded, still reachable and not showing. A null or collected
     * reference gives false.
     */
    private boolean isProgressHidden() {
        return progressDialogRef != null
                && progressDialogRef.get() != null
                && !progressDialogRef.get().isShowing();
    }

    /**
     * Picks the registration API by SDK level and keeps the listener in callStateListener, so
     * onDestroyView can unregister it with the matching call. Without phone-state permission
     * registration can throw SecurityException, which onCreateView catches and logs.
     */
    private void registerCallStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 🔥 Android 12+
            ManageSubscriptionFragment.TelephonyCallStateListener listener =
                    new ManageSubscriptionFragment.TelephonyCallStateListener();

            // Callbacks run on the main executor, so the listener reaches the presenter on the UI
            // thread.
            telephonyManager.registerTelephonyCallback(
                    getActivity().getMainExecutor(),
                    listener
            );
            callStateListener = listener;

        } else {
            // 🔥 Older devices
            LegacyCallStateListener listener = new LegacyCallStateListener();
            // PhoneStateListener callbacks arrive on the looper of the thread that created the
            // listener, here the main thread through onCreateView.
            telephonyManager.listen(
                    listener,
                    PhoneStateListener.LISTEN_CALL_STATE
            );
            callStateListener = listener;
        }
    }

    @Override
    public void onDestroyView() {
        // Null when registration never ran or threw, so there is nothing to unregister.
        if (callStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the same SDK test as registration, so each cast matches the type that was
            // stored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback((TelephonyCallback) callStateListener);
            } else {
                telephonyManager.listen((PhoneStateListener) callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            // Cleared so a second onDestroyView does not unregister again.
            callStateListener = null;
        }
        super.onDestroyView();
    }


    /**
     * Listener for API 31 and up. As an inner class it reads the fragment's current vin and
     * presenter when a callback fires. Trace: RINGING or OFFHOOK sets the flag, and the next IDLE
     * clears it and reports one call end. A further IDLE, or an IDLE with no earlier start,
     * reports nothing.
     */
    class TelephonyCallStateListener extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {

        private boolean offHookSeen = false;

        @Override
        public void onCallStateChanged(int state) {

            switch (state) {

                // IDLE ends a call only when a start was seen, so exactly one report goes out per
                // start.
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLogger.getInstance().debug("ConnectApp", "IDLE");

                    if (offHookSeen) {
                        offHookSeen = false;

                        HondaApplication.getInstance()
                                .getCallStateTracker()
                                .onCallEnded(vin);

                        ManageSubscriptionFragment.this.presenter.onCallEnded();
                    }
                    break;

                // Ringing counts as a start just like off-hook, so a call that rings and is never
                // answered still produces a call-end report when it goes idle.
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLogger.getInstance().debug("ConnectApp", "OFFHOOK");
                    AppLogger.getInstance().debug("ConnectApp", "CALL STARTED");
                    offHookSeen = true;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    offHookSeen = true;
                    break;
            }
        }
    }

    /**
     * Same state tracking as TelephonyCallStateListener, for devices below API 31. Each listener
     * instance keeps its own flag.
     */
    private class LegacyCallStateListener extends PhoneStateListener {

        private boolean offHookSeen = false;

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    AppLogger.getInstance().debug("ConnectApp", "IDLE");

                    if (offHookSeen) {
                        offHookSeen = false;

                        HondaApplication.getInstance()
                                .getCallStateTracker()
                                .onCallEnded(vin);

                        ManageSubscriptionFragment.this.presenter.onCallEnded();
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    AppLogger.getInstance().debug("ConnectApp", "OFFHOOK");
                    AppLogger.getInstance().debug("ConnectApp", "CALL STARTED");
                    offHookSeen = true;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    offHookSeen = true;
                    break;
            }
        }
    }

    /**
     * Dismisses the enrollment alert, then opens the subscription page for this VIN in the host
     * activity.
     */
    private void onEnrollmentAlertConfirmed(DialogInterface dialog, int which) {
        enrollAlertDialog.dismiss();
        SubscriptionNavigator.openSubscriptionPage(getActivity(), vin);
    }


    public void setPresenter(ManageSubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Overload for the screen contract. It casts, so an argument that is not a
     * ManageSubscriptionPresenter throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        this.setPresenter((ManageSubscriptionPresenter) presenter);
    }


    @Override
    public void showError(String errorCode) {

        // "N", compared without regard to case, selects the two-button update dialog: OK only
        // dismisses it, and learn-more starts the update through the presenter. Any other code,
        // including null, goes to the presenter's generic error dialog for this VIN.
        if("N".equalsIgnoreCase(errorCode)){
            new AppUtils.AlertDialogBuilder(getActivity()).showWithTwoButtons(getString(R.string.ota_update_title),
                    getString(R.string.ota_update_message),
                    getString(R.string.schedule_climate_ok).toUpperCase(),
                    getString(R.string.learn_more_label),
                    ClickListenerFactory.create(ClickListenerFactory.create((dialog, which) -> {
                        dialog.dismiss();
                    })),
                    ClickListenerFactory.create(ClickListenerFactory.create((dialog, which) -> onOtaUpdateAccepted(dialog, which)))
            );

        } else {
            //show generic message
            presenter.showErrorDialog(getActivity(), vin);
        }

    }

    /**
     * Hands the host activity to the presenter to start the update.
     */
    private void onOtaUpdateAccepted(DialogInterface dialog, int which) {
        presenter.startOtaUpdate(getActivity());
    }

    @Override
    public void onVehicleEnrolled() {
        AppLogger.getInstance().debug("ConnectApp","Vehicle Enrolled");
        // The session's enrolled flag is cleared before the alert is built, and it is cleared even
        // when no alert can be built.
        AppSession.getInstance().setVehicleEnrolled(false);

        // Builds the alert only while the host activity exists and is neither finishing nor
        // destroyed.
        if(getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()){
            if(enrollAlertDialog == null) {
                enrollAlertDialog = new AppUtils.AlertDialogBuilder(getActivity()).build(getActivity().getResources().getString(R.string.acura_enrollment_alert_msg),
                        getActivity().getResources().getString(R.string.dashboard_vehicle_is_enrolled_alert_title),
                        ClickListenerFactory.create((dialog, which) -> onEnrollmentAlertConfirmed(dialog, which)));
            }
        }

    }

    @Override
    public void hideProgressDialog() {

        // Dismisses only a dialog that is reachable and showing. The reference is cleared only
        // after dismissing, so an already hidden dialog stays recorded.
        if (progressDialogRef != null && progressDialogRef.get() != null) {

            if (progressDialogRef.get().isShowing()) {
                progressDialogRef.get().dismiss();
                progressDialogRef = null;
            }
        }
    }

    @Override
    public void showProgressDialog() {

        // Creates a dialog when none is recorded, or when the recorded one is hidden. Trace: the
        // first call finds null and creates one. A second call while it is showing finds
        // isProgressHidden false and does nothing.
        if (progressDialogRef == null || isProgressHidden()) {
            ProgressDialogHelper progressDialog = ProgressDialogHelper.create(new WeakReference<>(getActivity()),
                    R.style.ProgressDialogStyle)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .build();

            progressDialogRef = new WeakReference<>(progressDialog);
        }
    }

    /**
     * Reads the packages for vin from AppConfig on every call and sets a new layout manager each
     * time. recyclerView must already be assigned by onCreateView.
     */
    public void loadSubscriptionPackages() {
        AppLogger.getInstance().debug("VIN", "VIN : " + vin);
        ArrayList packageList = AppConfig.getInstance().getPackages(vin);
        recyclerView.setHasFixedSize(true);
        // Initialize a new instance of LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Set the layout manager for the recycler view
        recyclerView.setLayoutManager(layoutManager);

        // The first call creates and attaches the adapter, and later calls only swap its items, so
        // scroll position and adapter identity are kept.
        if(adapter == null) {
            adapter = new EnrollmentAdapter(packageList, getActivity(), vin);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(packageList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call_agent:
                // Demo mode shows an alert and returns without opening management or calling.
                if (AppUtils.isDemoMode()) {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.demo_error_dialog_title), getString(R.string.demo_error_dialog_message));
                    return;
                }
                // The action is chosen by comparing the button label with the manage-subscription
                // string. It therefore depends on the label that onCreateView set.
                boolean isManageOptVisible = callAgentButton.getText().toString().equals(getActivity().getString(R.string.subscription_manage_subscription));
                if (isManageOptVisible) {
                    presenter.openManageSubscription(vin);
                    //open manage subscription screen
                    AnalyticsTracker.getInstance().trackEvent("tap manage subscription", "Subscription Status", vin);
                } else {
                    presenter.callAgent(getActivity(), AgentPhoneProvider.getAgentPhone(vin));
                }
                break;
            case R.id.tv_already_subscribed:
                // The host activity is checked because the fragment may be detached when the click
                // arrives.
                if (getActivity() != null) {
                    presenter.openSubscriptionInfo(getActivity());
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agentenrollmentsubscription, container, false);
        recyclerView = view.findViewById(R.id.rv_subscriptionpackage_list);
        TextView tvManageSubTxt = view.findViewById(R.id.tv_agent_enrollment_desc);
        tvManageSubTxt.setText(getString(R.string.my13_manage_subscription_text));

        Button btnEnroll = view.findViewById(R.id.btn_get_started);
        // The shared layout's get-started button is never shown on this screen.
        btnEnroll.setVisibility(View.GONE);

        TextView tvAlreadySubscribed = view.findViewById(R.id.tv_already_subscribed);
        callAgentButton = view.findViewById(R.id.btn_call_agent);
        // Without extras vin stays empty. With extras but no "VIN" entry it becomes null, and the
        // vehicle lookups below receive that value.
        if (getActivity().getIntent().getExtras() != null) {
            vin = getActivity().getIntent().getStringExtra("VIN");
        }
        TextView cpoDisclaimer = view.findViewById(R.id.cpo_disclaimer);

        // The CPO disclaimer shows only for vehicles whose country code is "US", compared without
        // regard to case. The vehicle returned by the lookup is dereferenced directly.
        if (!"US".equalsIgnoreCase(StateNameResolver.getVehicleByVin(vin).getCountryCoded())) {
            cpoDisclaimer.setVisibility(View.GONE);
        } else {
            cpoDisclaimer.setVisibility(View.VISIBLE);
        }

        // Both branches hide the already-subscribed link and show the button. They differ in its
        // label, and onClick branches on that label.
        if (AppUtils.isAgentContactRequired(vin)) {
            tvAlreadySubscribed.setVisibility(View.GONE);
            callAgentButton.setVisibility(View.VISIBLE);
            callAgentButton.setText(getString(R.string.contact_agent));
        } else {
            tvAlreadySubscribed.setVisibility(View.GONE);
            callAgentButton.setVisibility(View.VISIBLE);
            callAgentButton.setText(getString(R.string.subscription_manage_subscription));
        }

        // hide if enrollment is required and user doesn't have a subscription
        if( StateNameResolver.requiresEnrollment(StateNameResolver.getVehicleByVin(vin)) && !AppConfig.getInstance().hasSubscription(vin)) {
            // Runs after the label branches, so for a vehicle that needs enrollment and has no
            // subscription it overrides the VISIBLE set above and also hides the description text.
            callAgentButton.setVisibility(View.GONE);
            tvManageSubTxt.setVisibility(View.GONE);
        }

        // Must follow the recyclerView lookup above, because loadSubscriptionPackages dereferences
        // it.
        loadSubscriptionPackages();
        tvAlreadySubscribed.setOnClickListener(this);
        callAgentButton.setOnClickListener(this);

        // Any exception from registration is logged and the view is still returned.
        // callStateListener then stays null, so onDestroyView skips unregistering.
        try {

            registerCallStateListener();


        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 1 is handled. A grant retries callAgent with the agent number for this
        // VIN. Empty results, as from a cancelled request, are treated as a denial.
        if (requestCode == 1) {

            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getContext(),
                        "Permission granted",
                        Toast.LENGTH_SHORT).show();

                presenter.callAgent(getActivity(),
                        AgentPhoneProvider.getAgentPhone(vin));

            } else {

                Toast.makeText(getContext(),
                        "Permission denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the field once, so the null check and the call use the same reference. Without a
        // presenter, start is skipped.
        final ManageSubscriptionPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same single read as onStart. Without a presenter, stop is skipped.
        final ManageSubscriptionPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        presenter.stop();
    }
}
