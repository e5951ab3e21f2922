/*
 * Edits or creates one geofence alert. onCreateView reads the radius, coordinates, address, entry
 * tag and flags from the fragment arguments, binds the views, and uses a feature toggle to choose
 * between the older layout and the boundary-alert layout. When the options menu is built,
 * populateFields fills the nickname, the daily switch and the time rows. For a new fence these
 * come from the current time; for an existing one they come from the stored fence at position in
 * the session's geofence list. Every edit is reported to the presenter through onFormChanged, and
 * the done action checks the times by vehicle type before saveGeoFence passes everything to the
 * presenter. The presenter and preference callbacks then close the loader, may show a
 * muted-notification alert, and go back.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment;

import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import b30.ScheduleUtils;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.speedalert.VmSchedule;
import com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse.GetProfileResponse;
import com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse.customerpreference.CustomerPreferenceResponse;
import com.ralvivia.common.model.safetyandsecurity.geofence.Address;
import com.ralvivia.common.module.dtcu.enrollment.utility.VehicleServiceUtility;
import com.ralvivia.common.module.dtcu.enrollment.utility.CustomerPreferenceCallback;
import com.ralvivia.common.utils.SharedPreferencesUtility;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.PhoneNumberFilter;
import com.ralvivia.hondalink.connect.R;

import logging.AppLogger;

import java.util.Objects;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import config.AppConfig;

import base.ProgressDialogHelper;

import p10.AlertDialogManager;
import p10.ErrorListener;

import q20.GeoFencePresenter;
import q20.GeoFenceView;

import s20.NavigationHelper;

import helper.FeatureToggles;

import session.AppSession;

/**
 * Fragment to Edit GeoFence
 */
public class EditGeoFenceFragment extends Fragment implements
        GeoFenceView,
        View.OnClickListener,
        SwitchCompat.OnCheckedChangeListener,
        TextWatcher,
        ErrorListener, CustomerPreferenceCallback {
    /**
     * Index into the session's geofence response list. It is set from the arguments, then
     * overwritten by readPositionFromIntent. A value of -1 makes loadSelectedDays skip the stored
     * repeat days.
     */
    private int position;
    /**
     * Raw list of day strings sent with the save. It comes from the week-day selector result or
     * from the stored fence's first rule, and may hold one comma-joined entry, which
     * launchWeekDaySelector splits.
     */
    private ArrayList selectedDays;
    private TextView addressText;
    private TextView radiusText;
    private TextView areaText;
    private TextView repeatText;
    private TextView startTimeText;
    private TextView endTimeText;
    private EditText enterNicknameField;
    private EditText nicknameField;
    private EditText phoneNumberInput;
    private SwitchCompat dailySwitch;
    private LinearLayout phoneNumberLayout;
    private LinearLayout weeklyLayout;
    /**
     * The 0.0 defaults stay when no arguments are given; geocodeAddress and both save paths read
     * these values.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * Boxed, so it stays null when there are no arguments; getInt gives 0 when the key is missing.
     */
    private Integer radius;
    private boolean alertType;
    /**
     * Compared with "sendgeofencetovehicle" and "updategeofencetovehicle" to choose the new or
     * update flow. It must be non-null once arguments exist, because equalsIgnoreCase is called on
     * it directly.
     */
    private String entryTag;
    private RelativeLayout startTimePickerLayout;
    private TimePicker startTimePicker;
    private RelativeLayout endTimePickerLayout;
    private TimePicker endTimePicker;
    /**
     * Normalized start and end texts, empty while a row still shows the select placeholder.
     * handleDoneAction, isTimeRangeInvalid and validateAndSave rewrite them before the save reads
     * them.
     */
    private String startTime;
    private String endTime;
    private TextView crossoverText;
    private View divider5;
    private View divider7;
    /**
     * Held weakly so the fragment does not keep the dialog alive. A null or cleared reference lets
     * showProgressDialog build a fresh one.
     */
    private WeakReference loadingDialog;
    private GeoFencePresenter presenter;
    private MenuItem doneMenuItem;
    private boolean isActive;
    /**
     * True after a successful request or a preferences load; false after a failed send or a
     * preferences update. onPreferenceChecked and onStatusChecked use it to choose between the
     * muted alert and going straight back.
     */
    private boolean isActionPending = false;
    /**
     * Copied from the boundary-alert toggle at the end of bindViews, so it holds the right value
     * only after bindViews has run.
     */
    private boolean isNewUi = false;
    /**
     * Filled from the arguments in the boundary-alert layout and, while consent is required, from
     * every text change. The save sends whatever it holds.
     */
    private String phoneNumber = "";
    private LinearLayout bev3EditLayout;
    private LinearLayout editGeoFenceLayout;
    private TextView phoneConsentText;
    /**
     * True only for a new fence in the boundary-alert layout when the first-geofence flag is set
     * and no contact id is stored. Every form report passes it so the presenter knows whether the
     * phone number counts.
     */
    private boolean isConsentRequired = false;
    private TextView nicknameErrorText;
    /**
     * Existing nicknames used for the duplicate check. getStringArrayList can leave this null when
     * the key is absent; handleDoneAction allows for that.
     */
    private ArrayList nickNameList = new ArrayList<>();

    /**
     * New instance of EditGeoFenceFragment
     *
     * @return EditGeoFenceFragment instance
     */
    public static EditGeoFenceFragment newInstance() {
        return new EditGeoFenceFragment();
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast is unchecked, so passing any other presenter type fails here with a
        // ClassCastException.
        attachPresenter((GeoFencePresenter) presenter);
    }

    /**
     * Attach presenter.
     *
     * @param presenter the presenter
     */
    public void attachPresenter(GeoFencePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorForCode(String errorCode, String message) {
        // A null or empty code or message goes straight to the generic error. Because of this, the
        // later branches can call equalsIgnoreCase without their own null checks.
        if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(message)) {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.opt_in_activate_error_title),
                        getActivity().getString(R.string.err_msg_generic));
            }
            return;
        }

        // Known codes map to fixed messages, compared without regard to case. Only
        // ciggeofenceerror shows the message text passed in. Every other code falls back to the
        // vehicle connection error, and nothing is shown while the fragment is detached.
        if (errorCode.equalsIgnoreCase("polling_count_failure")) {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.opt_in_activate_error_title),
                        getString(R.string.geofence_common_error));
            }
        } else if (errorCode.equalsIgnoreCase("CV400162")) {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.opt_in_activate_error_title),
                        getString(R.string.end_date_time_error));
            }
        } else if (errorCode.equalsIgnoreCase("ciggeofenceerror")) {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.opt_in_activate_error_title),
                        message);
            }
        } else {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.opt_in_activate_error_title),
                        getString(R.string.vehicle_connection_error));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editgeofence, container, false);
        // bindViews must run before the arguments are read, because it sets isNewUi, which decides
        // below whether the boundary-alert fields are filled.
        bindViews(view);
        if (getArguments() != null) {
            // Each getter falls back to 0, 0.0, false or null when its key is missing. The address
            // is shown as given in both layouts.
            radius = getArguments().getInt("GeoFenceRadius");
            latitude = getArguments().getDouble("GeoFenceLatitude");
            longitude = getArguments().getDouble("GeoFenceLongitude");
            String displayAddress = getArguments().getString("GeoFenceAddress");
            position = getArguments().getInt("position");
            entryTag = getArguments().getString("entrytaggeofence");
            alertType = getArguments().getBoolean("GeoFenceAlertType");
            isActive = getArguments().getBoolean("geofenceIsActive");
            addressText.setText(displayAddress);

            if (isNewUi) {
                phoneNumber = getArguments().getString("phone_number");
                nickNameList = getArguments().getStringArrayList("nick_name_list");
                // Example: "1 Main St\nSpringfield" becomes "1 Main St\tSpringfield" for the
                // single area row. A null or empty address becomes "".
                displayAddress = (displayAddress != null && !displayAddress.isEmpty()) ? displayAddress.replace("\n", "\t") : "";
                areaText.setText(displayAddress);
                // With radius 5 the boundary-alert row reads "5" plus a space and the miles
                // string; the older layout shows only the number.
                String distance = radius + " " + getString(R.string.miles);
                radiusText.setText(distance);
            } else {
                radiusText.setText(String.valueOf(radius));
            }

            // Only the update flow pre-fills the phone field. phoneNumber is still "" here unless
            // the boundary-alert branch copied it from the arguments.
            if (entryTag.equalsIgnoreCase("updategeofencetovehicle")) {
                phoneNumberInput.setText(phoneNumber);
            }
        }
        // Runs after the arguments, so an activity extra named position wins. If the activity has
        // no extras, the exception is logged and the argument value stays. Extras that lack the
        // key give 0.
        readPositionFromIntent();
        return view;
    }

    private void bindViews(View rootView) {

        addressText = rootView.findViewById(R.id.tv_address);
        enterNicknameField = rootView.findViewById(R.id.et_enter_nickName);
        nicknameField = rootView.findViewById(R.id.et_nickname);
        dailySwitch = rootView.findViewById(R.id.daily_switch);
        startTimeText = rootView.findViewById(R.id.tv_starttime_speed);
        endTimeText = rootView.findViewById(R.id.tv_endtime_speed);
        repeatText = rootView.findViewById(R.id.tv_repeat);
        startTimePicker = rootView.findViewById(R.id.start_speed_timePicker);
        endTimePicker = rootView.findViewById(R.id.end_speed_timepicker);
        RelativeLayout startTimeLayout = rootView.findViewById(R.id.rl_start_time);
        RelativeLayout endTimeLayout = rootView.findViewById(R.id.rl_end_time);
        startTimePickerLayout = rootView.findViewById(R.id.rl_starttime_picker);
        endTimePickerLayout = rootView.findViewById(R.id.rl_endtime_picker);
        LinearLayout repeatLayout = rootView.findViewById(R.id.ll_repeat);
        weeklyLayout = rootView.findViewById(R.id.ll_weekly_layout);
        crossoverText = rootView.findViewById(R.id.tv_crossover_text);
        // The crossover warning starts hidden and appears only after a time change finds the start
        // later than the end.
        crossoverText.setVisibility(View.GONE);
        divider5 = rootView.findViewById(R.id.divider5);
        divider7 = rootView.findViewById(R.id.divider7);

        bev3EditLayout = rootView.findViewById(R.id.ll_bev3_edit_geofence);
        editGeoFenceLayout= rootView.findViewById(R.id.ll_edit_geofence);
        radiusText = rootView.findViewById(R.id.tv_radius);
        areaText = rootView.findViewById(R.id.tv_area);
        phoneNumberInput = rootView.findViewById(R.id.et_phone_number);
        phoneNumberLayout = rootView.findViewById(R.id.ll_phone_number);
        phoneConsentText = rootView.findViewById(R.id.tv_phone_number_consent);
        nicknameErrorText = rootView.findViewById(R.id.tv_nickname_exists_error_message);

        // setting timepickers wheel
        startTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // Blocking descendant focus on both pickers keeps their inner fields from taking focus or
        // the keyboard, so only the wheels change the time.
        endTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        setHasOptionsMenu(true);// need to call this method to initialize the menu options for fragment.
        // Both filters are applied only if a presenter was attached before the view was created.
        // Otherwise neither the 24-character nickname limit nor the phone filter is set.
        applyNicknameLengthFilter();
        applyPhoneNumberFilter();
        // The phone field gets focus and the keyboard at bind time in both layouts, even though
        // populateFields may hide its row afterwards.
        phoneNumberInput.requestFocus();
        AppUtils.showKeyboard(getActivity(), phoneNumberInput);
        // One TextWatcher serves all three inputs, so typing in any of them runs the same
        // onTextChanged report.
        enterNicknameField.addTextChangedListener(this);
        nicknameField.addTextChangedListener(this);
        phoneNumberInput.addTextChangedListener(this);
        dailySwitch.setOnCheckedChangeListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        // Read last, after every view is bound, so showBev3Layout can switch between the two
        // layouts it references.
        isNewUi = FeatureToggles.isBoundaryAlertEnabled();
        showBev3Layout(isNewUi);
    }

    private void populateFields() {
        // Needs entryTag, position and every bound view. It is called from onCreateOptionsMenu,
        // after onCreateView has read the arguments.
        if (entryTag.equalsIgnoreCase("sendgeofencetovehicle")) {
            if (isNewUi) {
                // The phone row and consent text appear only when the first-geofence flag is true
                // and no contact id is stored yet; in every other case they are hidden and not
                // required.
                if (SharedPreferencesUtility.getBooleanFromSharedPreferences("IS_FIRST_GEOFENCE", getActivity())
                        && SharedPreferencesUtility.getStringFromSharedPreferences("GeofenceContactId").isEmpty()) {
                    isConsentRequired = true;
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    phoneConsentText.setVisibility(View.VISIBLE);
                } else {
                    // don't show phone number and consent for 2nd one
                    isConsentRequired = false;
                    phoneNumberLayout.setVisibility(View.GONE);
                    phoneConsentText.setVisibility(View.GONE);
                }
            }
            // For a new fence both pickers start at the current time. The time texts keep their
            // layout values, because the change listeners are attached only when a row is tapped.
            ScheduleUtils.setPickerTime(ScheduleUtils.getCurrentDisplayTime(), startTimePicker);
            ScheduleUtils.setPickerTime(ScheduleUtils.getCurrentDisplayTime(), endTimePicker);
        } else {
            // The update path needs a non-empty list, and position must be a valid index into it,
            // or get(position) throws.
            if (AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList() != null && !AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().isEmpty()) {
                VmGeoFenceResponse vmGeoFenceResponse = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().get(position);
                if (!isNewUi) {
                    // Older layout only: the start row and picker come from the first schedule's
                    // start. Without a start time, only the picker moves to now.
                    if (ScheduleUtils.hasStartTime(position)) {
                        if ("CIG".equalsIgnoreCase(AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN()))) {

                            startTimeText.setText(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0).getStartDateTime()));
                            ScheduleUtils.setPickerTime(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0)
                                    .getStartDateTime()), startTimePicker);

                        } else {
                            startTimeText.setText(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0).getStartDateTime()));
                            ScheduleUtils.setPickerTime(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0)
                                    .getStartDateTime()), startTimePicker);
                        }
                    } else {
                        ScheduleUtils.setPickerTime(ScheduleUtils.getCurrentDisplayTime(), startTimePicker);
                    }

                    if (ScheduleUtils.hasEndTime(position)) {
                        if ("CIG".equalsIgnoreCase(AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN()))
                                || "OnstarCIG".equalsIgnoreCase(AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN()))) {
                            endTimeText.setText(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0).getEndDateTime()));
                            ScheduleUtils.setPickerTime(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0).getEndDateTime()), endTimePicker);
                        } else {
                            endTimeText.setText(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0).getEndDateTime()));
                            ScheduleUtils.setPickerTime(ScheduleUtils.toDisplayTime(vmGeoFenceResponse.getSchedules().get(0).getEndDateTime()), endTimePicker);
                        }
                    } else if (!"CIG".equalsIgnoreCase(AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN())) && !"OnstarCIG".equalsIgnoreCase(AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN()))) {
                        endTimeText.setText(ScheduleUtils.toDisplayTime(getScheduleDisplayTime(vmGeoFenceResponse)));
                        ScheduleUtils.setPickerTime(getScheduleDisplayTime(vmGeoFenceResponse), endTimePicker);
                    }
                } else {
                    // In the boundary-alert layout an update fills no time rows; it only hides the
                    // phone row and consent text.
                    if (entryTag.equalsIgnoreCase("updategeofencetovehicle")) {
                        // don't show phone number and consent for update geofence
                        isConsentRequired = false;
                        phoneNumberLayout.setVisibility(View.GONE);
                        phoneConsentText.setVisibility(View.GONE);
                    }
                }
                // Runs for both layouts whenever a stored fence exists, so the nickname and daily
                // switch always reflect it.
                populateSchedule(vmGeoFenceResponse);
            }
        }
        // Reports the filled form once, including the isConsentRequired value decided above, so
        // the presenter starts from what is on screen.
        presenter.onFormChanged(getNickname(), dailySwitch.isChecked(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                repeatText.getText().toString().trim(), phoneNumberInput.getText().toString(), isConsentRequired);
    }

    /**
     * Derives an end time from the first schedule. With duration "PT24H" (24 hours in ISO-8601), a
     * start S gives S plus one day through addOneDay, or null when the start is empty. Otherwise
     * the result is the start in millis plus the duration in millis, as a server date-time; for
     * example, a start of 08:00 with "PT2H" gives 10:00. The duration must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    private String getScheduleDisplayTime(VmGeoFenceResponse vmGeoFenceResponse) {
        if (vmGeoFenceResponse.getSchedules().get(0).getDuration().equalsIgnoreCase("PT24H")) {

            if (!TextUtils.isEmpty(vmGeoFenceResponse.getSchedules().get(0).getStartDateTime()))
                return ScheduleUtils.addOneDay(vmGeoFenceResponse.getSchedules().get(0).getStartDateTime());
            else
                return null;
        } // Geofence has schedule days set.

        else if (vmGeoFenceResponse.getSchedules().get(0).getRrules() != null &&
                !vmGeoFenceResponse.getSchedules().get(0).getRrules().isEmpty() &&
                vmGeoFenceResponse.getSchedules().get(0).getRrules().get(0) != null &&
                !vmGeoFenceResponse.getSchedules().get(0).getRrules().get(0).getByday().isEmpty()) {
            return ScheduleUtils.toServerDateTime(ScheduleUtils.toMillis(vmGeoFenceResponse.getSchedules().get(0).getStartDateTime()
            ) + ScheduleUtils.durationMillis(vmGeoFenceResponse.getSchedules().get(0).getDuration()));
        } else {
            return ScheduleUtils.toServerDateTime(ScheduleUtils.toMillis(vmGeoFenceResponse.getSchedules().get(0).getStartDateTime()
            ) + ScheduleUtils.durationMillis(vmGeoFenceResponse.getSchedules().get(0).getDuration()));
        }
    }

    /**
     * Only the first schedule is read. Its name goes into both nickname fields, so getNickname
     * finds it in either toggle state. The daily switch is checked exactly when the duration is
     * PT24H. If that changes the switch state, onCheckedChanged runs, which reports to the
     * presenter and shows or hides the weekly rows.
     */
    private void populateSchedule(VmGeoFenceResponse vmGeoFenceResponse) {
        boolean haveSchedules = vmGeoFenceResponse.getSchedules() != null && !vmGeoFenceResponse.getSchedules().isEmpty();
        if (haveSchedules) {
            List<VmSchedule> validSchedules = vmGeoFenceResponse.getSchedules();
            if (validSchedules.get(0).getName() != null) {
                nicknameField.setText(vmGeoFenceResponse.getSchedules().get(0).getName());
                enterNicknameField.setText(vmGeoFenceResponse.getSchedules().get(0).getName());
            }
            // checking duration for daily
            dailySwitch.setChecked(vmGeoFenceResponse.getSchedules().get(0).getDuration() != null &&
                    "PT24H".equalsIgnoreCase(vmGeoFenceResponse.getSchedules().get(0).getDuration()));
        }
    }

    /**
     * Order of precedence: a result from the week-day selector wins, and becomes an empty list
     * when it brought back no days. Next come the stored fence's first-rule byday values, used
     * when position is not -1 and hasRepeatDays holds. Otherwise selectedDays keeps whatever the
     * caller set.
     */
    private void loadSelectedDays() {
        ArrayList<String> savedDays = AppSession.getInstance().getGeofenceData().getSelectedDays();
        boolean fromWeekDayActivity = AppSession.getInstance().getGeofenceData().isFromWeekDayActivity();

        if ((savedDays == null || savedDays.isEmpty()) &&
                fromWeekDayActivity) {
            selectedDays = new ArrayList<>();
            return;
        } else if (fromWeekDayActivity) {
            selectedDays = savedDays;
            return;
        }

        if (position != -1 && ScheduleUtils.hasRepeatDays(position)) {
            selectedDays = (ArrayList) AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().get(position).getSchedules().get(0).getRrules().get(0).getByday();
        }
    }

    private void handleDoneAction() {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
        }
        // Both time fields are normalized first, because the validation below and saveGeoFence
        // both read startTime and endTime rather than the rows.
        startTime = normalizeTimeText(startTimeText.getText().toString());
        endTime = normalizeTimeText(endTimeText.getText().toString());
        String currentTime = ScheduleUtils.getCurrentDateTime();
        AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment startTime" + startTime);
        AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment endTime" + endTime);
        AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment currentTime" + currentTime);

        // check the nickname against the existing nicknames
        if (FeatureToggles.isBoundaryAlertEnabled()) {
            if (nickNameList != null && !nickNameList.isEmpty()) {
                presenter.checkNickname(nickNameList, getNickname());
            } else {
                saveGeoFence();
            }
            return;
        }

        // Each time is turned into 24-hour form on today's date so it can be compared with the
        // current date-time. The checks below treat a null result as passing the comparison that
        // needs it.
        Date formattedEndTime = ScheduleUtils.parseDateTime(ScheduleUtils.onToday(ScheduleUtils.to24Hour(endTime)));
        Date formattedCurrentTime = ScheduleUtils.parseDateTime(currentTime);
        Date formattedStartTime = ScheduleUtils.parseDateTime(ScheduleUtils.onToday(ScheduleUtils.to24Hour(startTime)));

        // Neither CIG nor FCEV: a one-time fence (not daily, repeat "never") gets full validation.
        // A daily or repeating fence saves unless both times are set and equal; for example,
        // repeat on Monday from 09:00 to 09:00 gives the same-time alert. isCigVehicle matches
        // only "CIG", so OnstarCIG vehicles take this branch unless they are FCEV.
        if (!isCigVehicle() && !"FCEV".equalsIgnoreCase(AppConfig.getInstance().getPowertrain(AppUtils.getSelectedVehicle().getVIN()))) {
            if (!(dailySwitch.isChecked()) && (repeatText.getText().toString().equals(getString(R.string.never)))) {
                validateAndSave(formattedEndTime, formattedCurrentTime, formattedStartTime);
            } else if ((dailySwitch.isChecked()) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || !startTime.equals(endTime)) {
                saveGeoFence();
            } else {
                AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment start time equals end time");
                if (getActivity() != null) {
                    AppUtils.showAlertDialog(getActivity(),
                            getActivity().getString(R.string.opt_in_activate_error_title),
                            getActivity().getString(R.string.error_same_time_error));
                }
            }
        } else {
            // CIG or FCEV: a daily fence saves. Otherwise isStartEqualsEnd shows its own alert and
            // blocks the save when the times are equal, while unequal or unparsable times go on to
            // save.
            if (dailySwitch.isChecked()) {
                saveGeoFence();
            } else if (!isStartEqualsEnd(formattedStartTime, formattedEndTime)) {
                startTime = normalizeTimeText(startTimeText.getText().toString());
                endTime = normalizeTimeText(endTimeText.getText().toString());
                saveGeoFence();
            }
        }
    }

    /**
     * A row still showing the select placeholder becomes "", so an untouched start row sends an
     * empty start time to the save.
     */
    private String normalizeTimeText(String timeText) {
        return timeText.equalsIgnoreCase(getString(R.string.schedule_charge_select_text)) ? "" : timeText;
    }

    private void refreshRepeatText() {
        // Reset to an empty list before loading, so a load that sets nothing leaves no days from
        // an earlier pass.
        selectedDays = new ArrayList<>();
        loadSelectedDays();
        // Examples: 7 days show "everyday"; 3 days show their names joined with ", "; none show
        // "never". While detached, 1 to 6 days leave the row unchanged.
        if (selectedDays != null && selectedDays.size() == 7) {
            repeatText.setText(getString(R.string.everyday));
        } else if (selectedDays != null && !selectedDays.isEmpty() && selectedDays.size() < 7) {
            if (getActivity() != null) {
                repeatText.setText(TextUtils.join(", ", ScheduleUtils.getDayNames(selectedDays, getActivity())));
            }
        } else {
            repeatText.setText(getString(R.string.never));
        }
        String vehicleType = AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN());
        // Only CIG and OnstarCIG vehicles report the refreshed repeat text to the presenter here.
        if ("CIG".equalsIgnoreCase(vehicleType) || "OnstarCIG".equalsIgnoreCase(vehicleType)) {
            presenter.onFormChanged(getNickname(), dailySwitch.isChecked(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                    repeatText.getText().toString().trim(), phoneNumberInput.getText().toString(), isConsentRequired);
        }
    }

    private void launchWeekDaySelector() {
        ArrayList listOfWeekDays;
        // A single entry may hold every day joined by commas. Splitting on a comma plus optional
        // spaces turns "MO, WE,FR" into MO, WE and FR. Any other list, including null, is passed
        // on as it is.
        if (selectedDays != null && selectedDays.size() == 1) {
            String daysString = (String) selectedDays.get(0);
            listOfWeekDays = new ArrayList<>(Arrays.asList(daysString.trim().split(",[ ]*")));
        } else {
            listOfWeekDays = selectedDays;
        }
        if (getActivity() == null) {
            return;
        }
        NavigationHelper.openWeekDaySelector(getActivity(), listOfWeekDays);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
        }
        // Reports the new switch state first; then a checked switch hides the weekly rows and an
        // unchecked one shows them.
        presenter.onFormChanged(getNickname(), dailySwitch.isChecked(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                repeatText.getText().toString().trim(), phoneNumberInput.getText().toString(), isConsentRequired);
        if (isChecked) {
            weeklyLayout.setVisibility(View.GONE);
        } else {
            weeklyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View itemView) {
        // The repeat row opens the week-day selector. Each time row tap flips its picker and
        // divider between shown and hidden, and attaches the change listener again.
        if (itemView.getId() == R.id.ll_repeat) {
            launchWeekDaySelector();
        } else if (itemView.getId() == R.id.rl_start_time) {
            toggleVisibility(startTimePickerLayout);
            toggleVisibility(divider5);
            showStartTimePicker();
        } else if (itemView.getId() == R.id.rl_end_time) {
            toggleVisibility(endTimePickerLayout);
            toggleVisibility(divider7);
            showEndTimePicker();
        }
    }

    private void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void showStartTimePicker() {
        setStartTimeListener();
    }

    private void setStartTimeListener() {
        // The time listener is attached only on the first tap of a time row, so the
        // ScheduleUtils.setPickerTime calls in populateFields that move the pickers do not
        // overwrite the time texts. Each tap replaces the listener rather than adding one.
        startTimePicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> onStartTimeChanged(timePicker, hourOfDay, minute));
    }

    private void setEndTimeListener() {
        endTimePicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> onEndTimeChanged(timePicker, hourOfDay, minute));
    }

    private void showEndTimePicker() {
        setEndTimeListener();
    }

    /**
     * hourOfDay runs from 0 to 23, as passed by TimePicker.
     */
    private void onEndTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // The formatted text becomes the end row. The presenter then gets the form, and the
        // crossover warning is recomputed using the new value.
        String displayTime = ScheduleUtils.formatTime(hourOfDay, minute);
        endTimeText.setText(displayTime);
        presenter.onFormChanged(getNickname(), dailySwitch.isChecked(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                repeatText.getText().toString().trim(), phoneNumberInput.getText().toString(), isConsentRequired);
        if (isTimeRangeInvalid()) {
            crossoverText.setVisibility(View.VISIBLE);
        } else {
            crossoverText.setVisibility(View.GONE);
        }
    }

    /**
     * True only when both times parse and the start is strictly later than the end on the same
     * day. For example, 22:00 to 06:00 gives true and shows the crossover text, while equal times
     * give false. As a side effect it rewrites startTime and endTime.
     */
    private boolean isTimeRangeInvalid() {
        startTime = normalizeTimeText(startTimeText.getText().toString());
        endTime = normalizeTimeText(endTimeText.getText().toString());
        AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment startTime" + startTime);
        AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment endTime" + endTime);
        Date formattedStartTime = ScheduleUtils.parseDateTime(ScheduleUtils.onToday(ScheduleUtils.to24Hour(startTime)));
        Date formattedEndTime = ScheduleUtils.parseDateTime(ScheduleUtils.onToday(ScheduleUtils.to24Hour(endTime)));
        if (formattedEndTime == null || formattedStartTime == null) {
            return false;
        }

        return formattedStartTime.getTime() - formattedEndTime.getTime() > 0;
    }

    private void onStartTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // Same sequence as onEndTimeChanged, applied to the start row.
        String displayTime = ScheduleUtils.formatTime(hourOfDay, minute);
        startTimeText.setText(displayTime);
        presenter.onFormChanged(getNickname(), dailySwitch.isChecked(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                repeatText.getText().toString().trim(), phoneNumberInput.getText().toString(), isConsentRequired);
        if (isTimeRangeInvalid()) {
            crossoverText.setVisibility(View.VISIBLE);
        } else {
            crossoverText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the duplicate-nickname error, so it stays visible only until the next
        // keystroke.
        if (isNewUi) {
            nicknameErrorText.setVisibility(View.GONE);
        }
        // phoneNumber follows the field only while consent is required; otherwise it keeps the
        // argument value, which the save sends.
        if (isConsentRequired) {
            phoneNumber = phoneNumberInput.getText().toString();
        }
        presenter.onFormChanged(getNickname(), dailySwitch.isChecked(), startTimeText.getText().toString(),
                endTimeText.getText().toString(), repeatText.getText().toString().trim(), phoneNumberInput.getText().toString(), isConsentRequired);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns true only when both dates are non-null and have equal millis, and then also shows
     * the time alert if attached. Null dates return false, so unparsable times count as different
     * and handleDoneAction goes on to save.
     */
    public boolean isStartEqualsEnd(Date formattedStartTime, Date formattedEndTime) {
        if (formattedEndTime == null || formattedStartTime == null ||
                (formattedStartTime.getTime() - formattedEndTime.getTime()) != 0) {
            return false;
        }

        if (getActivity() != null && formattedStartTime.getTime() == formattedEndTime.getTime()) {
            AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment endTime equals to StartTime");
            AppUtils.showAlertDialog(getActivity(),
                    "",
                    getString(R.string.geofence_time_error_2));
        }
        return true;
    }

    @Override
    public void onSaveRequested() {
        // Saves using the field values as they are at the moment the presenter calls back.
        saveGeoFence();
    }

    public boolean isCigVehicle() {
        // Matches only the exact, case-sensitive text "CIG"; OnstarCIG or a null type gives false.
        // The other checks in this class compare ignoring case.
        String telematicsType = AppConfig.getInstance().getTelematicsType(AppUtils.getSelectedVehicle().getVIN());
        return !TextUtils.isEmpty(telematicsType) && telematicsType.equals("CIG");
    }

    public void returnToList() {
        // requireActivity throws when the fragment is detached; the home-button path checks
        // getActivity before calling this.
        presenter.returnToList(requireActivity(), alertType, position, entryTag);
    }

    @Override
    public void setDoneEnabled(boolean enabled) {
        // Stays null until onCreateOptionsMenu runs, and calls made before that are ignored.
        // Enabling swaps the icon to ic_done; disabling swaps it to ic_check.
        if (null != doneMenuItem) {
            doneMenuItem.setIcon(enabled ? R.drawable.ic_done : R.drawable.ic_check);
            doneMenuItem.setEnabled(enabled);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_change_password, menu);
        // The item is looked up before populateFields, so any setDoneEnabled call during its form
        // report finds the menu item. This also means the fields are filled only once the menu is
        // built.
        doneMenuItem = menu.findItem(R.id.action_done);
        populateFields();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                returnToList();
            }
        } else if (item.getItemId() == R.id.action_done) {
            // In demo mode the done action shows a dialog and saves nothing.
            if (AppUtils.isDemoMode()) {
                if (getActivity() != null) {
                    AppUtils.showAlertDialog(getActivity(),
                            getString(R.string.demo_error_dialog_title),
                            getString(R.string.demo_error_dialog_message));
                }
            } else {
                handleDoneAction();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        if (repeatText != null) {
            // Runs on every resume, which picks up the week-day selector's result after returning
            // from it.
            refreshRepeatText();
        }
        // Registers this fragment as the dialog manager's listener each time it resumes.
        AlertDialogManager.getInstance().setListener(this);
        super.onResume();
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is built only when none is tracked or the tracked one is hidden. A dialog
        // that is showing is left alone, so repeated calls do not stack dialogs. Back and outside
        // touches cannot cancel it.
        if (loadingDialog == null || isLoadingHidden()) {
            if (getActivity() != null) {
                loadingDialog = new WeakReference<>(
                        ProgressDialogHelper.create(new WeakReference<>(getActivity()),
                                R.style.ProgressDialogStyle).setCancelable(false).setCanceledOnTouchOutside(false).show());
            }
        }
    }

    @Override
    public void dismissLoader() {
        // The reference is cleared only after a showing dialog is dismissed; a hidden one stays
        // tracked for isLoadingHidden.
        if (loadingDialog != null && loadingDialog.get() != null && ((ProgressDialogHelper) loadingDialog.get()).isShowing()) {
            ((ProgressDialogHelper) loadingDialog.get()).dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onSendFailed(String errorCode, String errorMessage) {
        // Failure clears the flag before closing, so later preference callbacks go back instead of
        // showing the muted alert.
        isActionPending = false;
        dismissAndClose();
    }

    @Override
    public void onRequestSucceeded(String vehicleServiceUrl, String request) {
        // Success sets the flag that onPreferenceChecked and onStatusChecked read before the
        // screen closes.
        isActionPending = true;
        dismissAndClose();
    }

    private void dismissAndClose() {
        dismissLoader();
        navigateBackWithError();
    }

    @Override
    public void navigateBackWithError() {
        // Goes back through NavigationHelper and shows nothing here. It is used after both success
        // and failure.
        NavigationHelper.goBack(getActivity());
    }

    private void readPositionFromIntent() {
        try {
            if (getActivity() == null) {
                return;
            }
            Intent intent = getActivity().getIntent();
            Bundle bundleData = intent.getExtras();
            // Throws when the activity has no extras; the catch below logs it and leaves position
            // as the arguments set it.
            Objects.requireNonNull(bundleData);
            position = bundleData.getInt("position");
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    @Override
    public void showErrorDialog() {
        dismissLoader();
        if (getActivity() != null) {
            AppUtils.showAlertDialog(getActivity(), "", AppUtils.getDefaultErrorMessage(getActivity()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter may not be attached yet; start and stop are skipped until it is.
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
    public String getStringRes(int resourceId) {
        // Returns "" while detached, so callers never get null.
        if (getActivity() != null) {
            return getActivity().getResources().getString(resourceId);
        }
        return "";
    }

    // setting nickname filter
    private void applyNicknameLengthFilter() {
        // The 24-character limit applies only when a presenter is attached before the views are
        // built and hasNicknameLimit returns true for this VIN.
        if (presenter != null && presenter.hasNicknameLimit(AppUtils.getSelectedVehicle().getVIN())) {
            nicknameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
            enterNicknameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        }
    }

    // setting phone number filter
    private void applyPhoneNumberFilter() {
        if (presenter != null) {
            // Sets a phone keyboard, a 14-character limit and PhoneNumberFilter. Setting the
            // filters this way replaces any filters from the layout.
            phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14), new PhoneNumberFilter(phoneNumberInput)});
        }
    }

    private String getNickname() {
        // Reads the toggle live on each call. When it is off, the enter-nickname field is used;
        // when it is on, the other field is. Both are trimmed, so "  Home " gives "Home".
        return !FeatureToggles.isBoundaryAlertEnabled() ? enterNicknameField.getText().toString().trim() : nicknameField.getText()
                .toString().trim();

    }

    @Override
    public void showNicknameError() {
        nicknameErrorText.setVisibility(View.VISIBLE);
    }

    private void showBev3Layout(boolean showBev3) {
        // Exactly one of the two layouts is visible after each call.
        if (showBev3) {
            bev3EditLayout.setVisibility(View.VISIBLE);
            editGeoFenceLayout.setVisibility(View.GONE);
        } else {
            editGeoFenceLayout.setVisibility(View.VISIBLE);
            bev3EditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferencesLoaded(CustomerPreferenceResponse customerPreferenceResponse) {
        // The flag is set before the checks, so a later status callback shows the muted alert.
        // With no usable first preference, the screen goes back. Otherwise that preference's mute
        // flag and the VIN go to checkNotificationStatus with this fragment as the callback.
        isActionPending = true;
        dismissLoader();
        if (customerPreferenceResponse == null ||
                customerPreferenceResponse.getResponseBody() == null ||
                customerPreferenceResponse.getResponseBody().getPreferences() == null ||
                customerPreferenceResponse.getResponseBody().getPreferences().isEmpty() ||
                customerPreferenceResponse.getResponseBody().getPreferences().get(0) == null) {
            navigateBackWithError();
            return;
        }

        VehicleServiceUtility.getInstance()
                .checkNotificationStatus(customerPreferenceResponse.getResponseBody().getPreferences().get(0)
                        .getMuteAllNotification(), AppUtils.getSelectedVehicle().getVIN(), this);
    }

    @Override
    public void showGeoFenceAlert() {
        // Navigates back only when showAlertIfMuted returns false. Otherwise nothing more is done
        // here.
        if (!AlertDialogManager.getInstance().showAlertIfMuted(getActivity(),
                getString(R.string.gx_ns_geofence_alert_alert_title),
                getString(R.string.gx_ns_geofence_alert_alert_message),
                "geofence".toLowerCase(),
                "geofence_alert", AppUtils.getSelectedVehicle().getVIN())
        ) {
            navigateBackWithError();
        }
    }

    @Override
    public void onPreferenceChecked(String vin) {
        if (isActionPending) {
            showGeoFenceAlert();
        } else {
            navigateBackWithError();
        }
    }

    @Override
    public void onStatusChecked() {
        if (isActionPending) {
            showGeoFenceAlert();
        } else {
            navigateBackWithError();
        }
    }

    @Override
    public void onPreferencesUpdated(CustomerPreferenceResponse response) {
        // Clears the flag, so a later status callback goes back instead of alerting. Missing
        // preferences close the screen at once.
        isActionPending = false;
        dismissLoader();
        if (response == null ||
                response.getResponseBody() == null ||
                response.getResponseBody().getPreferences() == null ||
                response.getResponseBody().getPreferences().isEmpty() ||
                response.getResponseBody().getPreferences().get(0) == null) {
            dismissAndClose();
            return;
        }

        VehicleServiceUtility.getInstance()
                .checkNotificationStatus(response.getResponseBody().getPreferences().get(0)
                        .getMuteAllNotification(), AppUtils.getSelectedVehicle().getVIN(), this);
    }

    @Override
    public void onDataRefreshed() {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onUpdateCompleted(String vehicleServiceUrl, String request) {

    }

    @Override
    public void showLoader() {
        showProgressDialog();
    }

    @Override
    public void onProfileLoaded(GetProfileResponse profileResponse) {

    }

    // Save Geofence
    private void saveGeoFence() {
        // Saves only with a network and an attached activity. It passes the literal "0000" where
        // onActivityResult passes the received pin. selectedDays may still be null here.
        if (AppUtils.isNetworkAvailable()) {
            if (getActivity() != null) {
                presenter.saveGeofence(getNickname(), geocodeAddress(latitude, longitude), latitude, longitude, selectedDays,
                        ScheduleUtils.buildSchedule(startTime, endTime, dailySwitch.isChecked(), getActivity()), dailySwitch.isChecked(), startTime, endTime, entryTag, radius,
                        position, "0000", alertType, phoneNumber, isActive);
            }
        } else {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
            }
        }
    }

    private boolean isLoadingHidden() {
        // True only when a tracked dialog exists and is not showing. A null reference gives false;
        // showProgressDialog handles that case through its own null check.
        return loadingDialog != null && loadingDialog.get() != null && !((ProgressDialogHelper) loadingDialog.get()).isShowing();
    }

    private Address geocodeAddress(Double latitude, Double longitude) {
        // Never returns null. A detached fragment, no result or a thrown exception gives an
        // Address with nothing set or only part of it set.
        Address featureAddress = new Address();
        if (getActivity() != null) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // Asks for at most one result. Each non-empty part of it is copied:
                // sub-thoroughfare to street, sub-locality to sub-region, address line index 2,
                // locality, country code and postal code.
                List<android.location.Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList != null && !addressList.isEmpty()) {
                    if (!TextUtils.isEmpty(addressList.get(0).getSubThoroughfare())) {
                        featureAddress.setStreet(addressList.get(0).getSubThoroughfare());
                    }
                    if (!TextUtils.isEmpty(addressList.get(0).getSubLocality())) {
                        featureAddress.setSubRegion(addressList.get(0).getSubLocality());
                    }
                    if (!TextUtils.isEmpty(addressList.get(0).getAddressLine(2))) {
                        featureAddress.setAddressLine2((addressList.get(0).getAddressLine(2)));
                    }

                    if (!TextUtils.isEmpty(addressList.get(0).getLocality())) {
                        featureAddress.setCity(addressList.get(0).getLocality());
                    }
                    if (!TextUtils.isEmpty(addressList.get(0).getCountryCode())) {
                        featureAddress.setCountry(addressList.get(0).getCountryCode());
                    }
                    if (!TextUtils.isEmpty(addressList.get(0).getPostalCode())) {
                        featureAddress.setPostalCode(addressList.get(0).getPostalCode());
                    }
                    return featureAddress;
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return featureAddress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 111 with a non-null geofence_pin extra; other results are
        // ignored. The save matches saveGeoFence but passes the received pin. It relies on
        // startTime and endTime from the last done action.
        if (requestCode == 111 && data != null &&
                data.getExtras() != null && data.getExtras().getString("geofence_pin") != null) {
            String pin = data.getExtras().getString("geofence_pin");
            AppLogger.getInstance().log("VehicleApp", " EditGeoFenceFragment post pin received");
            if (AppUtils.isNetworkAvailable()) {
                if (getActivity() != null) {
                    presenter.saveGeofence(getNickname(), geocodeAddress(latitude, longitude), latitude, longitude, selectedDays,
                            ScheduleUtils.buildSchedule(startTime, endTime, dailySwitch.isChecked(), getActivity()), dailySwitch.isChecked(),
                            startTime, endTime, entryTag, radius,
                            position, pin, alertType, phoneNumber, isActive);
                }
            } else {
                if (getActivity() != null) {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
                }
            }
        }
    }

    public void validateAndSave(Date endTimeSelected, Date currentTimeStamp, Date startTimeSelected) {
        // Checks run in order, and the first that fails shows its alert and stops. Equal time
        // texts are rejected before any date comparison.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && startTime.equals(endTime)) {
            AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment start time equals end time");
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getActivity().getString(R.string.opt_in_activate_error_title),
                        getActivity().getString(R.string.error_same_time_error));
            }
        } else if (endTimeSelected != null && currentTimeStamp != null && (currentTimeStamp.getTime() - endTimeSelected.getTime()) >= 0) {
            AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment end time less than current time");
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getString(R.string.opt_in_activate_error_title),
                        getString(R.string.end_date_time_error));
            }
        } else if (startTimeSelected != null && endTimeSelected != null && (startTimeSelected.getTime() - endTimeSelected.getTime()) >= 0) {
            AppLogger.getInstance().log("VehicleApp", "handleActionDoneClick : EditGeoFenceFragment end time less than start time");
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(),
                        getActivity().getString(R.string.opt_in_activate_error_title),
                        getActivity().getString(R.string.error_end_date_time_error));
            }
        } else {
            // The rows are read again into the time fields just before saving, so the save uses
            // the normalized texts.
            startTime = normalizeTimeText(startTimeText.getText().toString());
            endTime = normalizeTimeText(endTimeText.getText().toString());
            saveGeoFence();
        }
    }
}
