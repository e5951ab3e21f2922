/*
 * Edits the phone number of a vehicle's geofence contact and sends it to the presenter as an
 * update. The number is read from the host activity's intent, formatted into a field capped at 14
 * characters, and the Done menu item is enabled only once the field holds 14 characters. The
 * presenter must be attached before onCreateView, because without it the field's input type and
 * filters are skipped and onStart/onStop do nothing. The VIN, the mode and the contact id and name
 * are loaded only when the options menu is built, before Done can be tapped. Server errors are
 * turned into alert dialogs by error code.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.fragment;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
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
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.PhoneNumberFilter;
import com.ralvivia.hondalink.connect.R;

import java.util.Objects;

import java.lang.ref.WeakReference;

import base.ProgressDialogHelper;

import contact.GeofenceContactPresenter;
import contact.GeofenceContactView;

import session.AppSession;

public class EditGeofenceContactFragment extends Fragment implements GeofenceContactView, View.OnClickListener, TextWatcher {

    private EditText phoneEditText;
    private GeofenceContactPresenter presenter;
    private MenuItem doneMenuItem;
    /**
     * Remembered Done state, so a value set before the menu exists is applied when
     * refreshDoneState runs.
     */
    private boolean enabled = true;
    private String contactName;
    private String contactId;
    private String vin;
    private String mode;
    /**
     * Weak reference to the dialog from showProgress; null means no dialog is being tracked.
     */
    private WeakReference<ProgressDialogHelper> progressDialogRef;
    /**
     * Starts as the intent extra, then is replaced by the field's formatted text on every edit;
     * saveContact sends this value.
     */
    private String phoneNumber;

    /**
     * With no intent extras, requireNonNull throws, the exception is logged and phoneNumber stays
     * null.
     */
    private void loadPhoneNumberFromIntent() {
        try {
           if(getActivity() == null) {
               return;
           }
           Bundle bundle = Objects.requireNonNull(requireActivity().getIntent().getExtras());
           phoneNumber = bundle.getString("phone_number");
        }catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * True only while a dialog is still referenced but no longer showing, which lets showProgress
     * build a new one.
     */
    private boolean isProgressHidden() {
        return progressDialogRef != null && progressDialogRef.get() != null &&
                (!progressDialogRef.get().isShowing());
    }

    private void hideKeyboardAndSubmit() {
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity());
        }
        saveContact();
    }


    /**
     * The argument is cast, so anything other than a GeofenceContactPresenter throws
     * ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((GeofenceContactPresenter) presenter);
    }

    public static EditGeofenceContactFragment newInstance() {
        return new EditGeofenceContactFragment();
    }

    @Override
    public void showError(String errorCode, String errorMessage) {
        // An empty code or message gets the generic error; "polling_count_failure" (any case) gets
        // the geofence error; every other code goes to showContactError.
        if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(errorMessage)) {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.opt_in_activate_error_title),
                        getActivity().getString(R.string.err_msg_generic));
            }
        } else if (errorCode.equalsIgnoreCase("polling_count_failure")) {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.opt_in_activate_error_title),
                        getString(R.string.geofence_common_error));
            }
        } else {
            showContactError(errorCode, errorMessage);
        }
    }

    /**
     * Offline, nothing is sent and a network alert is shown; online, every field gathered by
     * loadContactFromServiceResponse and the text watcher goes to the presenter.
     */
    private void saveContact() {
        if (AppUtils.isNetworkAvailable()) {
            if (getActivity() != null) {
                presenter.updateContact(vin, mode, contactId, contactName, phoneNumber);
            }
        } else {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label), getString(R.string.netwok_label));
            }
        }
    }

    /**
     * Codes are matched ignoring case: "CV400162" shows the end-date error, "ciggeofenceerror"
     * shows the server's own message, and any other code shows the vehicle connection error.
     */
    private void showContactError(String errorCode, String errorMessage) {
        if (errorCode.equalsIgnoreCase("CV400162")) {
            if (getActivity() != null)
                AppUtils.showAlertDialog(getActivity(), getString(R.string.opt_in_activate_error_title),
                        getString(R.string.end_date_time_error));
        } else if (errorCode.equalsIgnoreCase("ciggeofenceerror")) {
            if (getActivity() != null)
                AppUtils.showAlertDialog(getActivity(), getString(R.string.opt_in_activate_error_title),
                        errorMessage);
        } else {
            if (getActivity() != null) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.opt_in_activate_error_title),
                        getString(R.string.vehicle_connection_error));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter runs only while the fragment is started; with none attached, both hooks do
        // nothing.
        if (presenter == null) return;
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter == null) return;
        presenter.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_change_password, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        // Applies any Done state stored earlier and loads the VIN and contact data that
        // saveContact needs.
        refreshDoneState();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            if(getActivity() != null){
                getActivity().onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_done) {
            // In demo mode Done only shows an explanation dialog and nothing is saved.
            if (AppUtils.isDemoMode()) {
                if (getActivity() != null) {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.demo_error_dialog_title),
                            getString(R.string.demo_error_dialog_message));
                }
            } else {
             hideKeyboardAndSubmit();
            }
        }
        // The super result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_geofence_edit_phone_number, container, false);
        // The number must be loaded before initPhoneInput, which puts it into the field.
        loadPhoneNumberFromIntent();
        initPhoneInput(v);
        setHasOptionsMenu(true);
        return v;
    }

    private void initPhoneInput(View view) {
        phoneEditText = view.findViewById(R.id.et_phone_number);
        configurePhoneField();
        // The text is set before the TextWatcher is added at the end of this method, so the Done
        // state is set here from the prefill, by the same 14-character rule.
        setFormattedPhone(phoneNumber);
        enabled = phoneEditText.length() >= 14;
        phoneEditText.requestFocus();
        // The field gets focus and the keyboard opens, so the user can edit straight away.
        AppUtils.showKeyboard(getActivity(), phoneEditText);
        phoneEditText.addTextChangedListener(this);
    }

    private void setFormattedPhone(String phone) {
        phoneEditText.setText(PhoneNumberUtils.formatNumber(phone, AppUtils.getCountryCode()));
    }

    /**
     * The 14-character length limit matches the Done rule, so Done turns on only when the field is
     * full.
     */
    private void configurePhoneField() {
        if (presenter == null) return;
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        final int filterLength = 14;
        phoneEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(filterLength),
                new PhoneNumberFilter(phoneEditText)
        });
    }

    @Override
    public void hideProgress() {
        // The reference is cleared only after a dialog that is actually showing has been
        // dismissed.
        if (progressDialogRef != null && progressDialogRef.get() != null) {
            if (progressDialogRef.get().isShowing()) {
                progressDialogRef.get().dismiss();
                progressDialogRef = null;
            }
        }
    }

    @Override
    public void showProgress() {

        // A non-cancelable dialog is created when none is tracked or the tracked one is hidden, so
        // repeated calls do not stack dialogs.
        if (progressDialogRef == null || isProgressHidden()) {
            if (getActivity() != null) {
                ProgressDialogHelper progressDialog = ProgressDialogHelper
                        .create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle)
                        .setCancelable(false).setCanceledOnTouchOutside(false).show();
                progressDialogRef = new WeakReference<>(progressDialog);
            }
        }

    }

    private void loadContactFromServiceResponse() {
        // VIN and mode are set on every call; contact id and name come only from the first
        // geofence in the session list and stay null when that list is null or empty.
        vin = AppUtils.getSelectedVehicle().getVIN();
        mode = "update";
        if (AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList() == null || AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().isEmpty())
            return;
        VmGeoFenceResponse response = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList().get(0);
        contactId = response.getContact().getId();
        contactName = response.getContact().getName();
    }


    public void setDoneEnabled(boolean enabled) {
        this.enabled = enabled;
        // The state is stored first so it survives while the menu item does not yet exist.
        if (doneMenuItem == null || getActivity() == null) return;
        doneMenuItem.setEnabled(enabled);
        // A disabled item is dimmed to alpha 50 of 255 instead of being hidden.
        doneMenuItem.getIcon().setAlpha(enabled ? 255 : 50);
    }

    private void refreshDoneState() {
        setDoneEnabled(enabled);
        loadContactFromServiceResponse();
    }

    public void attachPresenter(GeofenceContactPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit copies the displayed text, formatting included, into phoneNumber; for example,
        // 13 characters keep Done off and the 14th turns it on.
        phoneNumber = phoneEditText.getText().toString();
        setDoneEnabled(phoneEditText.length() >= 14);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
