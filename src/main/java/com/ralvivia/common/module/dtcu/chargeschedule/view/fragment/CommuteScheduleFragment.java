/*
 * Shows the home charge schedule screen for the vehicle. It reads the remote dashboard response
 * from the app session and fills the schedule list, the on/off switch and the charge cord text.
 * The schedule list is grouped by key into a map for the adapter. User actions are passed on to
 * two collaborators: commands go to the presenter (enable or disable the schedule, delete the home
 * location), and navigation, loading and sending dialogs go to the host activity. refreshScreen is
 * the entry point for reloading after the session data changes.
 */
package com.ralvivia.common.module.dtcu.chargeschedule.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.model.chargeschedule.preferredchargetimes.SetPreferredChargeTimesRequest;
import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.model.dashboard.response.remotedashboard.bev.VmBevCommuteScheduleEnabled;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.CommuteScheduleActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import contract.CommuteSchedulePresenter;
import contract.CommuteScheduleView;
import contract.CommuteScheduleHost;

import adapter.ScheduleAdapter;

import grouping.ScheduleKeyMapper;

import session.AppSession;

public class CommuteScheduleFragment extends Fragment implements View.OnClickListener, CommuteScheduleView, ScheduleAdapter.ScheduleAdapterListener {

    private SwitchCompat chargeScheduleSwitch;
    private RecyclerView scheduleList;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Flat copy of the schedules from the latest dashboard response, cleared and refilled on each
     * refresh; the adapter gets the grouped map instead, and this list is what the add and change
     * callbacks hand to the host.
     */
    private List schedules = new ArrayList();
    private RelativeLayout addScheduleLayout, removeHomeLocationLayout, homeChargeLayout,  chargeCordTypeLayout;
    private LinearLayout updateLocationLayout;
    private CommuteSchedulePresenter presenter;
    private ScrollView scrollView;
    private CommuteScheduleHost host;
    private String pendingMessage;
    private AlertDialog turnOffDialog, turnOnDialog;
    private TextView cordTypeText;
    private TextView scheduleStatusText;
    private View emptyView;

    /**
     * Snapshot read from AppSession in initViews and refreshScreen; every UI fill in this class
     * reads from it, so it must be set before refreshScheduleUi or updateCordTypeText run.
     */
    private VmRemoteDashBoardResponse dashboardResponse;


    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null && getActivity() != null) {
            toolbar.setNavigationIcon(R.mipmap.close);
            toolbar.setNavigationOnClickListener(this::onNavigationBack);
            toolbar.setTitle(getString(R.string.txt_home_charge_schedule_title));
        }
    }

    /**
     * Rebuilds the list section from dashboardResponse. The steps run in order and later ones
     * override earlier ones: updateScheduleList sets list and emptyView visibility, then the
     * emptyView block and the switch check decide the final state. The result is that emptyView is
     * visible only when there are schedules, and the list is visible only when the switch is on.
     */
    private void refreshScheduleUi() {
        showLoading();
        ArrayList<VmBevCommuteScheduleEnabled> loadedSchedules = dashboardResponse.getVmBevCommuteScheduleEnabled();
        schedules.clear();
        schedules.addAll(loadedSchedules);
        // Exactly seven schedules hides the add row; any other count, including zero, shows it.
        if (schedules.size() == 7) {
            addScheduleLayout.setVisibility(View.GONE);
        } else {
            addScheduleLayout.setVisibility(View.VISIBLE);
        }
        // May be null if grouping throws. It is passed on to the adapter unchecked.
        Map groupedSchedules = groupSchedules(loadedSchedules);
        updateScheduleList(schedules, groupedSchedules);
        // The stored status string is parsed with Boolean.parseBoolean, so only "true" (any case)
        // checks the switch. Any other value, such as "ON", unchecks it. If the status is absent,
        // the switch keeps its previous state.
        if (dashboardResponse != null && dashboardResponse.getVmBevCommuteScheduleCustStatus() != null)
            chargeScheduleSwitch.setChecked(Boolean.parseBoolean(dashboardResponse.getVmBevCommuteScheduleCustStatus().getValue()));
        if (schedules != null && !schedules.isEmpty()) {
            homeChargeLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            homeChargeLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
        if (chargeScheduleSwitch.isChecked()) {
            scheduleList.setVisibility(View.VISIBLE);
        } else {
            scheduleList.setVisibility(View.GONE);
        }
    }

    /**
     * Two schedules with equal depart time, target charge level and preconditioning setting
     * produce the same key.
     */
    public static String scheduleKey(VmBevCommuteScheduleEnabled schedule) {
        return schedule.getDepartTime() + schedule.getTargetChargeLevel() + schedule.getCabinPreconditioningSetting();
    }

    private void initViews(View view) {
        if (getActivity() != null) {
            setupToolbar(view.findViewById(R.id.toolbar_summary));
            scheduleList = view.findViewById(R.id.schedule_list);
            emptyView = view.findViewById(R.id.view_3);
            chargeScheduleSwitch = view.findViewById(R.id.sw_charge_schedule);
            addScheduleLayout = view.findViewById(R.id.rl_add_schedule);
            homeChargeLayout = view.findViewById(R.id.rl_home_charge);
            updateLocationLayout = view.findViewById(R.id.ll_update_tocurrent_vehicle_location);
            scrollView = view.findViewById(R.id.scrl_view);
            removeHomeLocationLayout = view.findViewById(R.id.rl_remove_home_location);
            chargeCordTypeLayout = view.findViewById(R.id.rl_charge_cord_type);
            scheduleList.setNestedScrollingEnabled(false);
            cordTypeText = view.findViewById(R.id.txt_cord_type);
            scheduleStatusText = view.findViewById(R.id.tv_schedule_status);
            if (getActivity() != null) {
                scheduleList.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            // Stays invisible until updateScheduleList finishes filling the list, which hides a
            // half-built screen.
            scrollView.setVisibility(View.INVISIBLE);
            dashboardResponse = AppSession.getInstance().getVinStatus().getVmRemoteDashBoardResponse();
            refreshScheduleUi();

            updateCordTypeText();
            scheduleList.setItemAnimator(new DefaultItemAnimator());
            // The switch gets no change listener and is not clickable. It flips only through
            // setChecked in refreshScheduleUi or onChargeSwitchChanged, after the presenter acts
            // on a confirmed dialog.
            chargeScheduleSwitch.setOnCheckedChangeListener(null);
            chargeScheduleSwitch.setClickable(false);
            setupSwitchTouchListener();
        }
        addScheduleLayout.setOnClickListener(this);
        removeHomeLocationLayout.setOnClickListener(this);
        updateLocationLayout.setOnClickListener(this);
        chargeCordTypeLayout.setOnClickListener(this);
        view.findViewById(R.id.rl_preferred_charge_times).setOnClickListener(this);
    }

    /**
     * Dialog positive-button callback: asks the presenter to delete the home location and shows
     * the host's sending dialog in the meantime.
     */
    private void confirmRemoveHomeLocation(DialogInterface dialogInterface, int which) {
       presenter.deleteHomeLocation();
        host.showSendingDialog(getString(R.string.txt_sending_update_to_vehicle));
    }

    private void disableCommuteSchedule(DialogInterface dialogInterface, int which) {
        presenter.setCommuteScheduleEnabled(false);
    }

    private void enableCommuteSchedule(DialogInterface dialogInterface, int which) {
        presenter.setCommuteScheduleEnabled(true);
    }

    // The switch is not toggled directly; a confirmation dialog asks first.
    private boolean onScheduleSwitchTouch(View v, MotionEvent event) {
        // Which dialog opens depends on the current checked state: checked offers turning the
        // schedule off, unchecked offers turning it on.
        if (chargeScheduleSwitch.isChecked()) {
            if (turnOffDialog != null && turnOffDialog.isShowing()) {
                return false;
            }
            turnOffDialog = new AppUtils.AlertDialogBuilder(getActivity()).showWithTwoButtons(getString(R.string.txt_turn_off_home_schedule_title), getString(R.string.txt_turn_off_home_schedule_desc), getString(R.string.txt_turn_off), getString(R.string.cancel_label), this::disableCommuteSchedule, (dialog, which) -> dialog.dismiss());
        } else {
            if (turnOnDialog != null && turnOnDialog.isShowing()) {
                return false;
            }
            turnOnDialog = new AppUtils.AlertDialogBuilder(getActivity()).showWithTwoButtons(getString(R.string.txt_turn_on_home_schedule_title), getString(R.string.txt_turn_on_home_schedule_description), getString(R.string.turn_on), getString(R.string.cancel_label), this::enableCommuteSchedule, (dialog, which) -> dialog.dismiss());
        }
        return true;
    }

    private void onNavigationBack(View v) {
        getActivity().onBackPressed();
    }

    public static CommuteScheduleFragment newInstance() {
        return new CommuteScheduleFragment();
    }

    /**
     * Groups the raw schedules with ScheduleKeyMapper into a map of key to list. Any exception is
     * logged, and the method then returns null rather than a partial map.
     */
    private Map groupSchedules(final List schedules) {
        Map map = null;
        try {
            map = (Map) schedules.stream().collect(Collectors.groupingBy(new ScheduleKeyMapper(), Collectors.toList()));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return map;
    }

    /**
     * update charging cord type on UI
     */
    private void updateCordTypeText() {
        String reason = dashboardResponse.getVmBevHvChargeLimitedReason().getValue();
        switch (reason) {
            case "NO_REDUCTION":
                cordTypeText.setText("120V \u2022 12A");
                return;
            case "REDUCTION_CHARGE_LEVEL_1":
                cordTypeText.setText("120V \u2022 8A");
                return;
        }

    }

    /**
     * Does nothing if the fragment has no activity or is detached, and in that case the scroll
     * view stays hidden. The adapter is created once and then only receives new grouped data,
     * which keeps its instance and animator.
     */
    private void updateScheduleList(final List schedules, final Map clusteredSchedules) {
        if (getActivity() != null && !isDetached()) {
            if (schedules.isEmpty()) {
                scheduleList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                scheduleList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (scheduleAdapter == null) {
                    scheduleAdapter = new ScheduleAdapter(clusteredSchedules, getActivity(), this);
                    scheduleList.setAdapter(scheduleAdapter);
                } else {
                    scheduleAdapter.updateData(clusteredSchedules);
                }
            }
            hideLoading();
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void setupSwitchTouchListener() {
        chargeScheduleSwitch.setOnTouchListener((v, event) -> onScheduleSwitchTouch(v, event));
    }


    @Override
    public void onSchedulesChanged(int count, List schedules) {
        host.updateSchedules(schedules, this.schedules);
    }

    @Override
    public void onChargeSwitchChanged(boolean isChecked) {
        chargeScheduleSwitch.setChecked(isChecked);
        if (isChecked) {
            scheduleList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            scheduleList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNetworkError(final String error) {
        // An empty message falls back to the generic network error text; anything else is shown as
        // given.
        if (error.equalsIgnoreCase("")) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.my23_dealer_network_error_alert_title), AppUtils.getNetworkErrorMessage(getActivity()));
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.my23_dealer_network_error_alert_title), error);
        }
    }

    public void updatePreferredTimesStatus(SetPreferredChargeTimesRequest setPreferredChargeTimesRequest) {
        // Shows the hard-coded labels "ON" or "OFF" from the request's preferred-times flag.
        if (setPreferredChargeTimesRequest.isPreferredChargingTimes()) {
            scheduleStatusText.setText("ON");
        } else {
            scheduleStatusText.setText("OFF");
        }
    }

    @Override
    public void onRequestStarted() {
        host.showRequestInProgress();
    }

    @Override
    public void clearPendingMessage(final String key) {
        pendingMessage = "";
    }


    @Override
    public void hideLoading() {
        host.hideLoading();
    }

    @Override
    public void showLoading() {
        host.showLoading();
    }

    @Override
    public void updateCordTypeFromReason(final String reason) {
        if (reason.equals("NO_REDUCTION")) {
            cordTypeText.setText("120V \u2022 12A");
        } else {
            cordTypeText.setText("120V \u2022 8A");
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host is set only when attached to CommuteScheduleActivity. If that activity does not
        // implement CommuteScheduleHost, the cast failure is logged and host stays null.
        if (context instanceof CommuteScheduleActivity) {
            try {
                host = (CommuteScheduleHost) context;
            } catch (ClassCastException e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Adding passes the current schedules to the host and shows the sending dialog right away.
        // Removing the home location first asks for confirmation.
        if (v.getId() == R.id.rl_add_schedule) {
            host.addSchedule(schedules);
            host.showSendingDialog(getString(R.string.txt_sending_schedule));
        } else if (v.getId() == R.id.rl_remove_home_location) {
            new AppUtils.AlertDialogBuilder(getActivity()).showWithTwoButtons(getString(R.string.txt_delete_home_charge_location), getString(R.string.txt_charge_schedule_will_also_delete), getString(R.string.alert_delete_button), getString(R.string.schedule_climate_cancel), this::confirmRemoveHomeLocation, (dialog, which) -> dialog.dismiss());
        } else if (v.getId() == R.id.ll_update_tocurrent_vehicle_location) {
            host.updateToCurrentVehicleLocation();
        } else if (v.getId() == R.id.rl_preferred_charge_times) {
            host.openPreferredChargeTimes();
        } else if (v.getId() == R.id.rl_charge_cord_type) {
            // Opens the cord type screen by a string key, with the default target charge value as
            // its argument.
            host.loadScreen("loadScreenChargeChordType", AppConstants.DEFAULT_TARGET_CHARGE_VALUE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commute_schedule, container, false);
        initViews(view);
        return view;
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
        // The presenter is injected through setPresenter and may not exist yet. Start and stop are
        // skipped until it is set.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter == null) {
            return;
        }
        presenter.stop();
    }

    /**
     * Hides the content, rereads the session's dashboard response and rebuilds the list. Unlike
     * initViews, it does not refresh the cord type text.
     */
    public void refreshScreen() {
        scrollView.setVisibility(View.INVISIBLE);
        dashboardResponse = AppSession.getInstance().getVinStatus().getVmRemoteDashBoardResponse();
        refreshScheduleUi();
    }

    @Override
    public void setPresenter(CommuteSchedulePresenter presenter) {
        this.presenter = presenter;
    }

}
