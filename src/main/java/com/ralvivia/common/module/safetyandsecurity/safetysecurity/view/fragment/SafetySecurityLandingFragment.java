/*
 * Shows the vehicle's geofences and sends each action to another screen. showGeofences receives
 * the backend's list from outside and replaces the held list. It then rebuilds the rows, the empty
 * notice, the delete button's state and the contact button. Row taps and the add button both go
 * through openArea, which gives AddGeoFenceActivity the position, an entry tag and the nicknames
 * that the new or edited geofence may not reuse. The contact phone that is shown and passed on
 * comes only from the first geofence's contact.
 */
package com.ralvivia.common.module.safetyandsecurity.safetysecurity.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.AddGeoFenceActivity;
import com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity.GeoFenceSettingsActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.List;

import base.PresenterFragment;
import landingpresenter.SafetySecurityLandingPresenter;

/**
 * The safety and security landing: the vehicle's geofences from the backend, each opening its
 * area to change, with adding one, deleting some and changing the alerts' contact phone.
 */
public class SafetySecurityLandingFragment extends PresenterFragment<SafetySecurityLandingPresenter> {
    private ListView geofenceList;
    /**
     * Starts empty, so contactPhone and openArea work before the first showGeofences: the add step
     * then gets no nicknames and an empty phone.
     */
    private List<VmGeoFenceResponse> geofences = new ArrayList<>();

    public static SafetySecurityLandingFragment newInstance() {
        return new SafetySecurityLandingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safetysecuritylanding, container, false);
        geofenceList = view.findViewById(R.id.lv_geofences);
        // The row position indexes geofences directly, because showGeofences builds the adapter
        // rows in the same order as the list it stores.
        geofenceList.setOnItemClickListener((list, row, position, id) -> openArea(position, "updategeofencetovehicle"));
        // Position -1 marks a new geofence: openArea then passes every existing nickname and
        // reports it as active.
        view.findViewById(R.id.btn_add_geofence).setOnClickListener(v -> openArea(-1, "sendgeofencetovehicle"));
        view.findViewById(R.id.btn_delete_geofences).setOnClickListener(v -> startActivity(
                new Intent(requireActivity(), GeoFenceSettingsActivity.class)
                        .putExtra(GeoFenceSettingsActivity.EXTRA_SCREEN, GeoFenceSettingsActivity.SCREEN_DELETE)));
        view.findViewById(R.id.btn_edit_contact).setOnClickListener(v -> startActivity(
                new Intent(requireActivity(), GeoFenceSettingsActivity.class)
                        .putExtra(GeoFenceSettingsActivity.EXTRA_SCREEN, GeoFenceSettingsActivity.SCREEN_CONTACT)
                        .putExtra("phone_number", contactPhone())));
        return view;
    }

    private String contactPhone() {
        // Only the first geofence's contact counts; an empty list or a missing contact gives "".
        return geofences.isEmpty() || geofences.get(0).getContact() == null ? "" : geofences.get(0).getContact().getPhone();
    }

    /** The map step for a new geofence (position -1) or the one at the position; other nicknames may not be reused. */
    private void openArea(int position, String entryTag) {
        // Skips the geofence being edited so that it can keep its own nickname. With three
        // geofences and position 1, the names of 0 and 2 are passed; with -1, all three.
        ArrayList<String> nickNames = new ArrayList<>();
        for (int i = 0; i < geofences.size(); i++) {
            if (i != position) {
                nickNames.add(nameOf(geofences.get(i)));
            }
        }
        startActivity(new Intent(requireActivity(), AddGeoFenceActivity.class)
                .putExtra("position", position)
                .putExtra("entrytaggeofence", entryTag)
                .putExtra("is_stay_within_area", true)
                .putExtra("geofenceIsActive", position < 0 || geofences.get(position).isActive())
                .putExtra("phone_number", contactPhone())
                .putStringArrayListExtra("nick_name_list", nickNames));
    }

    private static String nameOf(VmGeoFenceResponse geofence) {
        // A geofence's nickname is its first schedule's name; no schedules gives "".
        return geofence.getSchedules() == null || geofence.getSchedules().isEmpty() ? "" : geofence.getSchedules().get(0).getName();
    }

    /** Lists the geofences: nickname, address and radius; with none, says so. */
    public void showGeofences(List<VmGeoFenceResponse> list) {
        // Kept for later row taps and contact lookups, so row positions keep matching this list's
        // order.
        geofences = list;
        List<String> rows = new ArrayList<>();
        for (VmGeoFenceResponse geofence : list) {
            VmGeoFenceResponse.Circle circle = geofence.getCircle();
            // Each row fills geofence_row with the nickname, the centre's address, the radius
            // formatted by AppUtils.formatNumber, and the unit in lower case.
            rows.add(getString(R.string.geofence_row, nameOf(geofence), circle.getCenter().getAddress(),
                    AppUtils.formatNumber(String.valueOf(circle.getRadius().getValue())), circle.getRadius().getUnit().toLowerCase()));
        }
        geofenceList.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, rows));
        // An empty list shows the no-geofences notice and disables deleting, since there is
        // nothing to delete.
        requireView().findViewById(R.id.tv_no_geofences).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        requireView().findViewById(R.id.btn_delete_geofences).setEnabled(!list.isEmpty());
        Button contactButton = requireView().findViewById(R.id.btn_edit_contact);
        // Hidden when the first geofence gives no phone; its label is set either way.
        contactButton.setVisibility(contactPhone() == null || contactPhone().isEmpty() ? View.GONE : View.VISIBLE);
        contactButton.setText(getString(R.string.edit_contact_label, contactPhone()));
    }

    public void showError(String message) {
        // Shows the message in an alert dialog titled with the parental_controls string.
        AppUtils.showAlertDialog(requireActivity(), getString(R.string.parental_controls), message);
    }
}
