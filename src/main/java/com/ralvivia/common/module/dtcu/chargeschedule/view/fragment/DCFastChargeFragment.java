/*
 * Shows and toggles the high-voltage battery conditioning state used before DC fast charging. The
 * starting state comes from the session's dashboard response; the presenter sends start or stop
 * commands and reports back through the show-state and command-result callbacks. The action
 * button's label doubles as the state: it decides which command a tap sends and blocks taps while
 * a request is in progress. Loading goes through the host activity, and the presenter is started
 * and stopped with the fragment.
 */
package com.ralvivia.common.module.dtcu.chargeschedule.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.DCFastChargeActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.Locale;

import androidx.core.content.ContextCompat;

import contract.DcFastChargePresenter;
import contract.DcFastChargeView;
import contract.DcFastChargeHost;

import session.AppSession;

public class DCFastChargeFragment extends Fragment implements View.OnClickListener, DcFastChargeView {

    private Button actionButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private DcFastChargePresenter presenter;
    private DcFastChargeHost host;

    private void initViews(View view) {
        actionButton = view.findViewById(R.id.btn_dc_fast_charge_action);
        progressBar = view.findViewById(R.id.progressBarBtn);
        statusText = view.findViewById(R.id.txt_battery_conditioning_status);
        actionButton.setOnClickListener(this);
        // A missing response or missing status leaves the value empty, which falls to the default
        // branch.
        VmRemoteDashBoardResponse dashboardResponse = AppSession.getInstance().getVinStatus().getVmRemoteDashBoardResponse();
        String preCondResponse = "";
        if ((dashboardResponse != null && dashboardResponse.getVmBevHighVoltageBatteryPreconditioningStatus() != null)) {
            // Lowercased with Locale.ROOT, so "ACTIVE" and "active" match the same case whatever
            // the device locale.
            preCondResponse = dashboardResponse.getVmBevHighVoltageBatteryPreconditioningStatus().getValue().toLowerCase(Locale.ROOT);
        }
        switch (preCondResponse) {
            case "active":
                statusText.setText(getString(R.string.active));
                actionButton.setText(requireContext().getString( R.string.txt_stop_battery_conditioning));
                actionButton.setEnabled(true);
                actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dc_fast_charge_button_selector));
                break;
            case "inactive":
                statusText.setText(getString(R.string.inactive));
                actionButton.setText(getString(R.string.txt_start_battery_conditioning));
                actionButton.setEnabled(true);
                actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dc_fast_charge_button_selector));
                break;
            // "disabled", empty and any unknown status all show unavailable and disable the
            // button. They use the disabled background color instead of the selector.
            case "disabled":
            default:
                statusText.setText(getString(R.string.unavailable));
                actionButton.setText(getString(R.string.txt_start_battery_conditioning));
                actionButton.setEnabled(false);
                actionButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.btn_disable_bg_color));
        }
    }


    public static DCFastChargeFragment newInstance() {
        return new DCFastChargeFragment();
    }

    @Override
    public void showInactiveState() {
        // The isAdded checks are needed because getString and getActivity require an attached
        // context, and these callbacks can arrive after the fragment leaves.
        if (isAdded()) {
            statusText.setText(getString(R.string.txt_dc_fast_charge_not_active));
            progressBar.setVisibility(View.INVISIBLE);
            actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dc_fast_charge_button_selector));
            actionButton.setText(getString(R.string.txt_start_battery_conditioning));
        }
    }

    @Override
    public void setPresenter(DcFastChargePresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showActiveState() {
        if (isAdded()) {
            statusText.setText(getString(R.string.active_label));
            progressBar.setVisibility(View.INVISIBLE);
            actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dc_fast_charge_button_selector));
            actionButton.setText(getString(R.string.txt_stop_battery_conditioning));
        }
    }

    @Override
    public void showProgress() {
        host.showLoading();
    }

    @Override
    public void onCommandResult(final String result, final int cmdType) {
        if (isAdded()) {
            if (cmdType == AppConstants.CMD_PREP_FAST_CHARGE) {
                actionButton.setText(getString(R.string.txt_start_battery_conditioning));
            } else {
                actionButton.setText(requireContext().getString(R.string.txt_stop_battery_conditioning));
            }
            actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.dc_fast_charge_button_selector));
            progressBar.setVisibility(View.INVISIBLE);
            if (result.equalsIgnoreCase("")) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.my23_dealer_network_error_alert_title), AppUtils.getNetworkErrorMessage(getActivity()));
            } else {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.my23_dealer_network_error_alert_title), result);
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host is set only when attached to DCFastChargeActivity, and a failed cast is logged.
        // If the host stays null, showProgress cannot reach it.
        if (context instanceof DCFastChargeActivity) {
            try {
                host = (DcFastChargeHost) context;
            } catch (ClassCastException e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // A tap is ignored while the label reads the sending text, which blocks duplicate commands
        // until a result or state callback resets the label.
        if (v.getId() == R.id.btn_dc_fast_charge_action && !actionButton.getText().toString().equalsIgnoreCase(getString(R.string.txt_sending_request_to_vehicle))) {
            // The command argument comes from the label: 0 when it reads start battery
            // conditioning, 1 for any other label, such as stop.
            presenter.sendBatteryConditioningCommand(actionButton.getText().toString().equalsIgnoreCase(getString(R.string.txt_start_battery_conditioning)) ? 0 : 1);
            // The button is not disabled, only restyled. The label check above is what blocks
            // repeat taps.
            actionButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.btn_disable_bg_color));
            actionButton.setText(getString(R.string.txt_sending_request_to_vehicle));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_dc_fast_charge, container, false);
        initViews(v);
        // Enables this fragment's menu. onResume invalidates the activity's options menu so it is
        // rebuilt with menu_delete_account.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) item triggers back navigation and then still returns the superclass
            // result.
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter comes through setPresenter and may not have been set yet, so start and
        // stop are skipped while it is null.
        if (presenter == null)
            return;
        presenter.stop();
    }

}
