package com.ralvivia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The charger screens' network filter, kept in SharedPreferences: the networks included and
 * excluded (JSON lists), whether all are selected, the last select-all toggle and whether the
 * network list was left.
 */
public class FilterPrefs {
    private final SharedPreferences prefs;

    public FilterPrefs(Context context) {
        prefs = context.getSharedPreferences("charger_network_filter", Context.MODE_PRIVATE);
    }

    /** Forgets the filter: the map opens with every network. */
    public void reset() {
        prefs.edit().clear().apply();
    }

    public boolean isSelectAllSaved() {
        return prefs.getBoolean("select_all", true);
    }

    public void setSelectAllFlag(boolean selectAll) {
        prefs.edit().putBoolean("select_all", selectAll).apply();
    }

    public boolean isAllSelectedSaved() {
        return prefs.getBoolean("all_selected", true);
    }

    public void saveAllSelected(boolean allSelected) {
        prefs.edit().putBoolean("all_selected", allSelected).apply();
    }

    public String getIncludedJson() {
        return prefs.getString("included_networks", "");
    }

    public void setIncludedJson(String json) {
        prefs.edit().putString("included_networks", json).apply();
    }

    public String getExcludedJson() {
        return prefs.getString("excluded_networks", "");
    }

    public void setExcludedJson(String json) {
        prefs.edit().putString("excluded_networks", json).apply();
    }

    public void setCancelled(boolean cancelled) {
        prefs.edit().putBoolean("cancelled", cancelled).apply();
    }
}
