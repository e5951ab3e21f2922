/*
 * Screen that lets the user choose which charging networks to include, backed by a fixed
 * string-array resource of network names. onCreate loads the names, reads an intent flag, binds
 * views, then seeds selectedNetworks and excludedNetworks either from saved JSON in
 * FilterPreferences or from that flag. Adapter callbacks and the select-all toggle move names
 * between the two lists while keeping them disjoint. Pressing done writes both lists as JSON with
 * the select-all state, mirrors them into the saved copies, then leaves the screen; cancel and
 * home only mark the filter as not updated.
 */
package com.ralvivia.common.module.map.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import preference.FilterPreferences;

import adapter.NetworkAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

public class CUXViewMoreNetworkListActivity extends BaseActivity implements View.OnClickListener, NetworkAdapter.NetworkSelectionListener {
    private TextView selectAllText;
    private RecyclerView networkList;
    private NetworkAdapter networkAdapter;
    /**
     * Names the user has included; the excluded list below is kept disjoint from this one by the
     * selection callbacks and refreshAdapter.
     */
    private List<String> selectedNetworks = new ArrayList<>();
    private List<String> excludedNetworks = new ArrayList<>();
    /**
     * Built by Arrays.asList, so it is fixed-size; it is only read here, as the source for
     * select-all and the size checks on done.
     */
    private List<String> allNetworks = new ArrayList<>();
    /**
     * Passed to the adapter at construction; it is set to false whenever the screen opens with the
     * "select all" label showing, meaning everything was excluded.
     */
    private boolean adapterEnabled = true;
    private boolean filtersEnabled = true;
    private boolean selectAllChecked = true;
    /**
     * Defaults to true, so a launch without extras seeds every network as selected; extras without
     * the key yield false from getBoolean.
     */
    private boolean allStationsDisabled = true;
    private FilterPreferences filterPrefs;

    @Override
    protected void onAction(Object data, int action) {

    }

    /**
     * super runs first, then the flag is set; filterPrefs must already be assigned by
     * setupNetworkList or this line fails.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        filterPrefs.setBackFromNetworkList(Boolean.TRUE);
    }

    @Override
    public void onClick(View v) {
        // The current mode is read from the label text, so the label must always equal one of the
        // two string resources or neither branch runs.
        if (v.getId() == R.id.txtSelectAll) {
            if (selectAllText.getText().toString().equalsIgnoreCase(this.getString(R.string.deselect_filters))) {
                selectAllText.setText(this.getString(R.string.filters_select_all));
                refreshAdapter(false);
                selectAllChecked = false;
            } else if (selectAllText.getText().toString().equalsIgnoreCase(this.getString(R.string.filters_select_all))) {
                selectAllText.setText(this.getString(R.string.deselect_filters));
                refreshAdapter(true);
                selectAllChecked = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_charger_ux_more_network_list);
        // Order matters: readIntentExtras sets allStationsDisabled and bindViews sets
        // selectAllText, and setupNetworkList reads both.
        allNetworks = loadNetworkNames();
        readIntentExtras();
        bindViews();
        setupNetworkList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        menu.findItem(R.id.action_done).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home || id == R.id.action_cancel) {
            filterPrefs.setNetworkFilterUpdated(false);
            onBackPressed();
        } else if (id == R.id.action_done) {
            // Empty lists are stored as "" instead of "[]", which setupNetworkList treats as
            // "nothing saved" and skips.
            if (!selectedNetworks.isEmpty()) {
                filterPrefs.setSelectedNetworksJson(new Gson().toJson(selectedNetworks));
            } else {
                filterPrefs.setSelectedNetworksJson("");
            }
            if (!excludedNetworks.isEmpty()) {
                filterPrefs.setExcludedNetworksJson(new Gson().toJson(excludedNetworks));
            } else {
                filterPrefs.setExcludedNetworksJson("");
            }
            // The size checks override the toggle state: with 5 names, 5 excluded forces false and
            // 5 selected forces true; if neither matches, the last toggle value stays, and with no
            // names at all both match and true wins.
            if (excludedNetworks.size() == allNetworks.size()) {
                selectAllChecked = false;
            }
            if (selectedNetworks.size() == allNetworks.size()) {
                selectAllChecked = true;
            }
            filterPrefs.setNetworkFilterUpdated(true);
            filterPrefs.setAllNetworksSelected(selectAllChecked);
            filterPrefs.setNetworkFilterApplied(true);
            // Runs after the current values are written so the saved copies receive this latest
            // state.
            copyFilterToSaved();
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * s1 may be null, but s2 must not be; the removeIf callers pass the list element as s2.
     */
    public static boolean isSameValue(String s1, String s2) {
        return s2.equals(s1);
    }

    public static boolean isSameString(String s1, String s2) {
        return s2.equals(s1);
    }

    /**
     * Clears both lists then fills exactly one with every name, e.g. true gives selected = all
     * names and excluded = empty.
     */
    private void refreshAdapter(boolean addAllFlag) {
        clearSelections();
        if (addAllFlag) {
            selectedNetworks.addAll(allNetworks);
        } else {
            excludedNetworks.addAll(allNetworks);
        }

        networkAdapter.updateSelections(selectedNetworks, excludedNetworks, addAllFlag);
    }

    // Copies the current network filter state into its saved counterparts.
    private void copyFilterToSaved() {
        filterPrefs.setSavedAllNetworksSelected(filterPrefs.isAllNetworksSelected());
        filterPrefs.setSavedNetworkFilterApplied(filterPrefs.isNetworkFilterApplied());

        // An empty JSON value is copied across as "", so the saved pair always matches the current
        // pair after this runs.
        if (!filterPrefs.getSelectedNetworksJson().isEmpty()) {
            filterPrefs.setSavedSelectedNetworksJson(filterPrefs.getSelectedNetworksJson());
        } else {
            filterPrefs.setSavedSelectedNetworksJson("");
        }

        if (!filterPrefs.getExcludedNetworksJson().isEmpty()) {
            filterPrefs.setSavedExcludedNetworksJson(filterPrefs.getExcludedNetworksJson());
        } else {
            filterPrefs.setSavedExcludedNetworksJson("");
        }
    }

    private void setupActionBar(Toolbar toolbar) {
        if (toolbar != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // The cast needs the toolbar to sit inside an AppBarLayout; scroll flags of 0 then
                // keep it fixed while the list scrolls.
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                getSupportActionBar().setTitle(getString(R.string.more_network));
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
                layoutParams.setScrollFlags(0);
            }
        }
    }

    private void setupNetworkList() {
        filterPrefs = FilterPreferences.getInstance();
        selectAllChecked = filterPrefs.isAllNetworksSelected();
        filtersEnabled = filterPrefs.isNetworkFilterApplied();

        // Without an applied filter, the intent flag decides the start: true selects every name,
        // false excludes every name and disables the adapter.
        if (!filtersEnabled) {
            // No saved filter yet: start from the intent's default.
            clearSelections();
            if (allStationsDisabled) {
                selectAllText.setText((getString(R.string.deselect_filters)));
                // A fresh list from loadNetworkNames is copied in, so selectedNetworks stays a
                // growable list and never aliases the fixed-size allNetworks.
                selectedNetworks.addAll(loadNetworkNames());
            } else {
                selectAllText.setText((getString(R.string.filters_select_all)));
                adapterEnabled = false;
                excludedNetworks.addAll(loadNetworkNames());
            }
        } else {
            // With a saved filter, the select-all flag only sets the label and adapter state; the
            // lists themselves come from the saved JSON below.
            if (selectAllChecked) {
                selectAllText.setText((getString(R.string.deselect_filters)));
            } else {
                selectAllText.setText((getString(R.string.filters_select_all)));
                adapterEnabled = false;
            }

            if (filterPrefs.getSelectedNetworksJson() != null && !filterPrefs.getSelectedNetworksJson().isEmpty()) {
                // Replaces the list object, so this must run before the adapter is created at the
                // end of this method, which receives the current list references.
                selectedNetworks = new Gson().fromJson(filterPrefs.getSelectedNetworksJson(), new TypeToken<List<String>>() {
                }.getType());
            }

            if (filterPrefs.getExcludedNetworksJson() != null && !filterPrefs.getExcludedNetworksJson().isEmpty()) {
                excludedNetworks = new Gson().fromJson(filterPrefs.getExcludedNetworksJson(), new TypeToken<List<String>>() {
                }.getType());
            }
        }

        networkList.setLayoutManager(new LinearLayoutManager(this));
        networkList.setItemAnimator(new DefaultItemAnimator());
        // Built after both lists are final for this method, so the adapter receives the same list
        // objects the callbacks later change.
        networkAdapter = new NetworkAdapter(adapterEnabled, allNetworks, this, selectedNetworks, excludedNetworks);
        networkList.setAdapter(networkAdapter);
    }

    private void clearSelections() {
        selectedNetworks.clear();
        excludedNetworks.clear();
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            allStationsDisabled = getIntent().getExtras().getBoolean("allStationsDisabledKey");
        }
    }

    private List<String> loadNetworkNames() {
        // Returns a new fixed-size list on each call.
        return Arrays.asList(getResources().getStringArray(R.array.cx_more_network_list));
    }

    private void bindViews() {
        networkList = findViewById(R.id.networkStationList);
        selectAllText = findViewById(R.id.txtSelectAll);
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        setupActionBar(toolbar);
        selectAllText.setOnClickListener(this);
    }

    @Override
    public void onNetworkSelected(String name) {
        // The contains check stops duplicates, and removing the name from the other list keeps the
        // two disjoint: selected [A, B] and excluded [C], then selecting C, gives selected [A, B,
        // C] and excluded empty.
        if (!selectedNetworks.contains(name)) {
            selectedNetworks.add(name);
        }
        if (!excludedNetworks.isEmpty()) {
            excludedNetworks.removeIf(item -> isSameValue(name, item));
        }
    }

    @Override
    public void onNetworkExcluded(String name) {
        // Mirror of onNetworkSelected: the name moves into the excluded list and out of the
        // selected list.
        if (!excludedNetworks.contains(name)) {
            excludedNetworks.add(name);
        }
        if (!selectedNetworks.isEmpty()) {
            selectedNetworks.removeIf(item -> isSameString(name, item));
        }
    }
}
