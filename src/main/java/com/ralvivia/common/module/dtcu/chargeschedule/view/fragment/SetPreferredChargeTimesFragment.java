/*
 * Lets the user choose preferred charge windows for weekdays and weekends behind one master
 * switch, each window either all day or a start and end time. Tapping a time row shows or hides
 * its 24-hour TimePicker. From then on, that picker writes each change into the row's TextView
 * through AppUtils.formatTime. submitPreferences reads the switches and those TextViews, not the
 * pickers, and hands them to the ChargeTimesPresenter. Results come back through the
 * ChargeTimesView callbacks, either as a validation alert or as a saved request that is passed to
 * CommuteScheduleFragment before the back stack is popped.
 */
package com.ralvivia.common.module.dtcu.chargeschedule.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.model.chargeschedule.preferredchargetimes.SetPreferredChargeTimesRequest;
import com.ralvivia.common.module.dtcu.chargeschedule.view.activity.CommuteScheduleActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import contract.ChargeTimesPresenter;
import contract.ChargeTimesView;

public class SetPreferredChargeTimesFragment extends Fragment implements ChargeTimesView, View.OnClickListener {
    /**
     * Injected through setPresenter and null until then, so onStart, onStop and submitPreferences
     * check it.
     */
    private ChargeTimesPresenter presenter;
    private SwitchCompat preferredChargeSwitch;
    private SwitchCompat weekdayAllDaySwitch;
    /**
     * Display copies of the chosen times; these, not the pickers, are what submitPreferences
     * sends.
     */
    private TextView weekdayStartText, weekdayEndText;
    private SwitchCompat weekendAllDaySwitch;
    private TextView weekendStartText, weekendEndText;
    private TimePicker weekdayStartPicker, weekdayEndPicker;
    private TimePicker weekendStartPicker, weekendEndPicker;
    /**
     * Containers that toggleVisibility shows and hides when the matching time row is tapped.
     */
    private RelativeLayout weekdayStartPickerLayout, weekdayEndPickerLayout;
    private RelativeLayout weekendStartPickerLayout, weekendEndPickerLayout;
    /**
     * Hidden while the matching all-day switch is on.
     */
    LinearLayout weekendLayout;
    LinearLayout weekdayLayout;

    /**
     * Holds all the time settings and is visible only while the master switch is on.
     */
    RelativeLayout preferredDataLayout;

    /**
     * Flips between VISIBLE and GONE; an INVISIBLE view counts as hidden and becomes VISIBLE.
     */
    private void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host must be an AppCompatActivity because the cast is unchecked. Nothing is set up when
     * the toolbar is missing or the fragment is detached.
     */
    private void setupToolbar(Toolbar toolBar) {
        if (toolBar != null && getActivity() != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            appCompatActivity.setTitle(getString(R.string.txt_preferred_charge_times));
            toolBar.setNavigationOnClickListener(view -> goBack(view));
        }
    }

    /**
     * All lookups and listeners are skipped when the fragment has no activity, which leaves the
     * fields null. onClick, the switch handlers and submitPreferences rely on this having run
     * while an activity was attached.
     */
    private void setupViews(View view) {
        setupToolbar(view.findViewById(R.id.toolbar_summary));
        if (getActivity() != null) {
            preferredChargeSwitch = view.findViewById(R.id.sw_preferred_charge_times);
            weekdayAllDaySwitch = view.findViewById(R.id.sw_weekday_allday);
            weekendAllDaySwitch = view.findViewById(R.id.sw_weekend_allday);

            weekdayStartText = view.findViewById(R.id.tv_weekday_starttime);
            weekdayEndText = view.findViewById(R.id.tv_weekday_endtime);
            weekendStartText = view.findViewById(R.id.tv_weeend_starttime);
            weekendEndText = view.findViewById(R.id.tv_weeend_endtime);

            RelativeLayout weekdayStartTimeLayout = view.findViewById(R.id.rl_weeday_start_time);
            RelativeLayout weekdayEndTimeLayout = view.findViewById(R.id.rl_weekday_end_time);
            RelativeLayout weekendStartTimeLayout = view.findViewById(R.id.rl_weekend_start_time);
            RelativeLayout weekendEndTimeLayout = view.findViewById(R.id.rl_weekend_end_time);

            weekdayStartPicker = view.findViewById(R.id.weeday_start_timePicker);
            weekdayStartPicker.setIs24HourView(true);
            weekdayEndPicker = view.findViewById(R.id.weeday_end_timepicker);
            weekdayEndPicker.setIs24HourView(true);
            weekendStartPicker = view.findViewById(R.id.weekend_start_timePicker);
            weekendStartPicker.setIs24HourView(true);
            weekendEndPicker = view.findViewById(R.id.weekend_end_timepicker);
            weekendEndPicker.setIs24HourView(true);

            weekdayStartPickerLayout = view.findViewById(R.id.rl_weekday_starttime_picker);
            weekdayEndPickerLayout = view.findViewById(R.id.rl_weekday_endtime_picker);
            weekendStartPickerLayout = view.findViewById(R.id.rl_weekend_starttime_picker);
            weekendEndPickerLayout = view.findViewById(R.id.rl_weekend_endtime_picker);
            preferredDataLayout = view.findViewById(R.id.rl_preferred_charge_times_data);
            weekendLayout = view.findViewById(R.id.ll_weekend_layout);
            weekdayLayout = view.findViewById(R.id.ll_weeday_layout);

            // The row layouts, not the pickers, receive clicks; onClick maps each row id to its
            // picker container and listener.
            weekdayStartTimeLayout.setOnClickListener(this);
            weekdayEndTimeLayout.setOnClickListener(this);
            weekendStartTimeLayout.setOnClickListener(this);
            weekendEndTimeLayout.setOnClickListener(this);

            // The switch handlers only change visibility; the switch states are read again in
            // submitPreferences.
            preferredChargeSwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> onPreferredChargeChecked(compoundButton, isCheck));
            weekdayAllDaySwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> onWeekdayAllDayChecked(compoundButton, isCheck));
            weekendAllDaySwitch.setOnCheckedChangeListener((compoundButton, isCheck) -> onWeekendAllDayChecked(compoundButton, isCheck));
        }
    }

    /**
     * Only visibility changes here. The hidden settings keep their values and are still read by
     * submitPreferences.
     */
    private void onPreferredChargeChecked(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {
            preferredDataLayout.setVisibility(View.VISIBLE);
        } else {
            preferredDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Weekday time rows are hidden while all day is on; their text remains and is still sent.
     */
    private void onWeekdayAllDayChecked(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {
            weekdayLayout.setVisibility(View.GONE);
        } else {
            weekdayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the weekday switch, applied to the weekend rows.
     */
    private void onWeekendAllDayChecked(CompoundButton compoundButton, boolean isCheck) {
        if (isCheck) {
            weekendLayout.setVisibility(View.GONE);
        } else {
            weekendLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The TextView is the only place the chosen time is kept for submission.
     */
    private void onWeekdayStartTimeChanged(TimePicker view, int hour, int minute) {
        weekdayStartText.setText(AppUtils.formatTime(hour, minute));
    }

    private void onWeekdayEndTimeChanged(TimePicker view, int hour, int minute) {
        weekdayEndText.setText(AppUtils.formatTime(hour, minute));
    }

    private void onWeekendEndTimeChanged(TimePicker view, int hour, int minute) {
        weekendEndText.setText(AppUtils.formatTime(hour, minute));
    }

    private void onWeekendStartTimeChanged(TimePicker view, int hour, int minute) {
        weekendStartText.setText(AppUtils.formatTime(hour, minute));
    }

    private void goBack(View view) {
        getActivity().onBackPressed();
    }

    public static SetPreferredChargeTimesFragment newInstance() {
        return new SetPreferredChargeTimesFragment();
    }

    /**
     * Each listen method replaces the picker's single OnTimeChangedListener, so calling it on
     * every row tap still leaves one listener. Before the first tap on a row, picker changes do
     * not reach its TextView.
     */
    private void listenWeekendEndTime() {
        weekendEndPicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> onWeekendEndTimeChanged(timePicker, hourOfDay, minute));
    }

    private void listenWeekdayStartTime() {
        weekdayStartPicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> onWeekdayStartTimeChanged(timePicker, hourOfDay, minute));
    }

    private void listenWeekendStartTime() {
        weekendStartPicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> onWeekendStartTimeChanged(timePicker, hourOfDay, minute));
    }

    private void listenWeekdayEndTime() {
        weekdayEndPicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> onWeekdayEndTimeChanged(timePicker, hourOfDay, minute));
    }

    /**
     * Reads the current switch states and all four TextViews as they stand, including rows hidden
     * by an all-day switch or by the master switch. No validation is done here. Nothing is sent
     * while no presenter is set.
     */
    public void submitPreferences() {
        boolean isPreferredChargeChecked = preferredChargeSwitch.isChecked();
        boolean isWeekdayAllDay = weekdayAllDaySwitch.isChecked();
        boolean isWeekendAllDay = weekendAllDaySwitch.isChecked();

        String weekdayStartTime = weekdayStartText.getText().toString();
        String weekdayEndTime = weekdayEndText.getText().toString();
        String weekendStartTime = weekendStartText.getText().toString();
        String weekendEndTime = weekendEndText.getText().toString();

        if (presenter != null) {
            presenter.savePreferences(isPreferredChargeChecked, isWeekdayAllDay, weekdayStartTime, weekdayEndTime, isWeekendAllDay, weekendStartTime, weekendEndTime);
        }
    }

    /**
     * Options-menu participation is enabled here so that onCreateOptionsMenu can clear the items
     * the host activity added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * setupViews runs on the freshly inflated view before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_preferred_charge_times, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Home triggers the activity's back handling, then still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Presenter start and stop follow the fragment's started state and are skipped while no
     * presenter is injected.
     */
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
        if (presenter == null) {
            return;
        }
        presenter.stop();
    }

    public void setChargeTimesPresenter(ChargeTimesPresenter chargeTimesPresenter) {
        this.presenter = chargeTimesPresenter;
    }

    /**
     * Casts the contract's Object; anything but a ChargeTimesPresenter throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        setChargeTimesPresenter((ChargeTimesPresenter) presenter);
    }

    @Override
    public void onPreferredTimesSaved(SetPreferredChargeTimesRequest req) {
        // Looks up the commute schedule screen by CommuteScheduleActivity's tag, passes it the
        // saved request, then pops the back stack at once. If that fragment is absent, nothing
        // happens and this screen stays open.
        CommuteScheduleFragment commuteScheduleFragment = (CommuteScheduleFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CommuteScheduleActivity.FRAGMENT_TAG);
        if (commuteScheduleFragment != null) {
            commuteScheduleFragment.updatePreferredTimesStatus(req);
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onStartAfterEnd() {
        // Both validation alerts use an empty title and a fixed message, and leave the entered
        // values unchanged.
        AppUtils.showAlertDialog(getActivity(), "", getString(R.string.start_time_greater_end_time_error_msg));
    }

    @Override
    public void onStartEqualsEnd() {
        AppUtils.showAlertDialog(getActivity(), "", getString(R.string.start_time_end_time_same_error_msg));
    }

    /**
     * A tap toggles the row's picker and attaches its time listener. Tapping again hides the
     * picker, but the listener stays attached.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_weeday_start_time) {
            toggleVisibility(weekdayStartPickerLayout);
            listenWeekdayStartTime();
        } else if (v.getId() == R.id.rl_weekday_end_time) {
            toggleVisibility(weekdayEndPickerLayout);
            listenWeekdayEndTime();
        } else if (v.getId() == R.id.rl_weekend_start_time) {
            toggleVisibility(weekendStartPickerLayout);
            listenWeekendStartTime();
        } else if (v.getId() == R.id.rl_weekend_end_time) {
            toggleVisibility(weekendEndPickerLayout);
            listenWeekendEndTime();
        }
    }
}
