/*
 * Lets the user choose which charging networks a filter includes or excludes, starting from lists
 * passed in the intent or from a choice saved earlier in FilterPrefs. onCreate loads the fixed
 * network names, reads the intent, wires the views and then calls setupFilters, where saved JSON
 * overrides the intent lists and the NetworkAdapter is built. The adapter reports ticks and
 * un-ticks through onNetworkIncluded and onNetworkExcluded, which keep the selected lists in step
 * until the first select-all tap. Done writes the selected lists and the all-selected flag back to
 * FilterPrefs before leaving.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.common.utils.FilterPrefs;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

public class ChargerUxMoreNetworkListActivity extends BaseActivity implements View.OnClickListener, adapters.NetworkAdapter.Listener {

    private TextView selectAllText;
    private FilterPrefs filterPrefs;
    /**
     * Set by the first select-all tap and never cleared again, so from then on the include and
     * exclude callbacks record nothing.
     */
    private boolean userChangedSelection = false;
    private boolean showFilters = true;
    /**
     * Starts as the intent value and is replaced by the saved flag in setupFilters. Each
     * select-all tap flips it, Done stores it, and onNetworkExcluded records exclusions only while
     * it is true.
     */
    private boolean allSelected = true;
    private List<String> selectedIncluded = new ArrayList<>();
    private List<String> includedNetworks = new ArrayList<>();
    private List<String> selectedExcluded = new ArrayList<>();
    private List<String> excludedNetworks = new ArrayList<>();
    private boolean selectable = true;
    private boolean allStationsDisabled = false;

    private adapters.NetworkAdapter adapter;
    private RecyclerView networkList;
    /**
     * Filled in onCreate through Arrays.asList, so the list is fixed-size: adding or removing
     * names throws UnsupportedOperationException.
     */
    private List<String> allNetworks = new ArrayList<>();

    private void initViews() {
        networkList = findViewById(R.id.networkStationList);
        selectAllText = findViewById(R.id.txtSelectAll);
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        setupActionBar(toolbar);

        selectAllText.setOnClickListener(this);
    }

    /**
     * Drops any earlier choice by emptying all four lists, then builds a new adapter over the same
     * names and shows every row ticked or every row unticked.
     */
    private void resetAdapter(boolean select) {
        selectedIncluded.clear();
        selectedExcluded.clear();

        includedNetworks.clear();
        excludedNetworks.clear();

        adapter = new adapters.NetworkAdapter(allNetworks,
                this,
                selectable,
                select ? includedNetworks : selectedIncluded,
                select ? excludedNetworks : selectedExcluded);
        networkList.setAdapter(adapter);
        adapter.setAllSelected(select);
    }


    private void setupActionBar(Toolbar toolbar) {
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar
                    .getLayoutParams();
            getSupportActionBar().setTitle(getString(R.string.more_network));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            layoutParams.setScrollFlags(0);
        }

    }

    /**
     * Must run after readIntentExtras and initViews, because it overwrites the allSelected flag
     * and network lists they set and uses the views they found.
     */
    private void setupFilters() {
        filterPrefs = new FilterPrefs(this);
        // The label depends on the saved select-all flag only once the user has toggled it
        boolean showDeselect = userChangedSelection ? filterPrefs.isSelectAllSaved() : allSelected;
        boolean savedAllSelected = filterPrefs.isAllSelectedSaved();
        allSelected = savedAllSelected;

        // The deselect label needs both flags to be true. Example: an intent flag of true with no
        // toggle yet gives showDeselect true, but a saved flag of false keeps the select-all
        // label.
        if (showDeselect && savedAllSelected) {
            selectAllText.setText(getString(R.string.deselect_filters));
        } else {
            selectAllText.setText(getString(R.string.filters_select_all));
        }


        networkList.setLayoutManager(
                new LinearLayoutManager(this)
        );
        networkList.setItemAnimator(new DefaultItemAnimator());


        // Non-empty saved JSON replaces the lists read from the intent and is kept as the choice
        // that Done saves again. Done stores an empty string when nothing was chosen, so the
        // intent lists are kept in that case.
        if (filterPrefs.getIncludedJson() != null && !filterPrefs.getIncludedJson().isEmpty()) {
            Gson gson = new Gson();
            includedNetworks = gson.fromJson(filterPrefs.getIncludedJson(), new TypeToken<List<String>>() {
            }.getType());
            selectedIncluded.addAll(includedNetworks);
        }

        if (filterPrefs.getExcludedJson() != null && !filterPrefs.getExcludedJson().isEmpty()) {
            Gson gson = new Gson();
            excludedNetworks = gson.fromJson(filterPrefs.getExcludedJson(), new TypeToken<List<String>>() {
            }.getType());
            selectedExcluded.addAll(excludedNetworks);
        }
        // Unlike resetAdapter, this passes includedNetworks and excludedNetworks, so the adapter
        // starts from saved JSON when present and from the intent lists otherwise; in that second
        // case the selected lists start empty.
        adapter = new adapters.NetworkAdapter(
                allNetworks,
                this,
                true,
                includedNetworks,
                excludedNetworks);

        networkList.setAdapter(adapter);
        adapter.setAllSelected(savedAllSelected);
    }


    /**
     * Each key holds a JSON array of network names that Gson turns into a List<String>; with no
     * extras the fields keep their defaults of empty lists and allSelected true.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {

            String include = getIntent().getExtras().getString("ViewMoreIncludeNetworkListKey");
            Gson gson = new Gson();
            includedNetworks = gson.fromJson(include, new TypeToken<List<String>>() {
            }.getType());

            String exclude = getIntent().getExtras().getString("ViewMoreExcludeNetworkListKey");
            gson = new Gson();
            excludedNetworks = gson.fromJson(exclude, new TypeToken<List<String>>() {
            }.getType());

            allSelected = getIntent().getExtras().getBoolean("isAllSelectedKey");
            allStationsDisabled = getIntent().getExtras().getBoolean("allStationsDisabledKey");
        }
    }



    private List<String> loadNetworkNames() {
        return Arrays.asList(getResources().getStringArray(R.array.cx_more_network_list));
    }

    /**
     * Records the name for Done without checking for duplicates, and removes it from both
     * exclusion lists so this call does not leave it both included and excluded.
     */
    @Override
    public void onNetworkIncluded(String name) {
        logging.AppLogger.getInstance().log("ChargerUxMoreNetworkListActivity", "isAllSelected.." + allSelected);

        if (!userChangedSelection) {
            selectedIncluded.add(name);
            // remove from excluded if present
            selectedExcluded.removeIf(network -> network.equals(name));
            excludedNetworks.removeIf(network -> network.equals(name));
        }
    }

    /**
     * Mirrors onNetworkIncluded, except that the name is recorded as excluded only while
     * allSelected is true; otherwise an un-tick only removes it from both inclusion lists.
     */
    @Override
    public void onNetworkExcluded(String name) {
        logging.AppLogger.getInstance().log("ChargerUxMoreNetworkListActivity", "isAllSelected.." + allSelected);
        if (!userChangedSelection) {
            // With everything selected, an un-tick is the exclusion to record.
            if (allSelected) {
                selectedExcluded.add(name);
            }
            // remove from included if present
            selectedIncluded.removeIf(network -> network.equals(name));
            includedNetworks.removeIf(network -> network.equals(name));
        }
    }


    @Override
    protected void onAction(Object object, int id) {
    }

    /**
     * Done and Cancel both leave through here, so the cancelled flag is written on either path,
     * after super's back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        filterPrefs.setCancelled(true);

    }

    /**
     * Toggles between all and none. Example: with allSelected true, a tap shows the select-all
     * label, saves the select-all flag as false, rebuilds the adapter with nothing ticked and sets
     * allSelected false; the next tap reverses each step.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtSelectAll) {
            if (allSelected) {
                selectAllText.setText(getString(R.string.filters_select_all));
                filterPrefs.setSelectAllFlag(false);
                resetAdapter(false);
                allSelected = false;
            } else {
                selectAllText.setText(getString(R.string.deselect_filters));
                filterPrefs.setSelectAllFlag(true);
                resetAdapter(true);
                allSelected = true;
            }
            userChangedSelection = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_charger_ux_more_network_list);
        allNetworks = loadNetworkNames();
        readIntentExtras();
        initViews();
        setupFilters();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the action menu
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        menu.findItem( R.id.action_done).setVisible(true);
        return super.onCreateOptionsMenu( menu);
    }

    /**
     * Done writes both lists and the all-selected flag before leaving; home and cancel leave
     * without writing. Any other item only reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_done) {
            // An empty list is stored as an empty string, which setupFilters treats as no saved
            // choice. Example: a list of A and B is stored as the JSON array ["A","B"].
            if (!selectedIncluded.isEmpty()) {
                Gson gson = new Gson();
                filterPrefs.setIncludedJson(gson.toJson(selectedIncluded));
            } else {
                filterPrefs.setIncludedJson("");
            }
            if (!selectedExcluded.isEmpty()) {
                Gson gson = new Gson();
                filterPrefs.setExcludedJson(gson.toJson(selectedExcluded));
            } else {
                filterPrefs.setExcludedJson("");
            }
            filterPrefs.saveAllSelected(allSelected);

            onBackPressed();
        } else if (itemId == android.R.id.home || itemId == R.id.action_cancel) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
