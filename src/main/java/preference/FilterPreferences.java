package preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivia.common.app.HondaApplication;

/**
 * The map's network filter, kept in the app's SharedPreferences: the networks selected and
 * excluded (JSON lists), whether all are selected and whether a filter is applied, the copy of
 * these that was last saved, and the flags that tell the map how the network list was left.
 */
public final class FilterPreferences {

    private static final FilterPreferences INSTANCE = new FilterPreferences();

    private FilterPreferences() {
    }

    public static FilterPreferences getInstance() {
        return INSTANCE;
    }

    // Looked up on each call, so the values always belong to the running Application.
    private SharedPreferences prefs() {
        return HondaApplication.getInstance().getSharedPreferences("network_filter", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Forgets the filter: the map opens with every network. */
    public void clear() {
        prefs().edit().clear().apply();
    }

    public void setBackFromNetworkList(Boolean back) {
        put("back_from_network_list", back);
    }

    public void setNetworkFilterUpdated(boolean updated) {
        put("network_filter_updated", updated);
    }

    public boolean isAllNetworksSelected() {
        return prefs().getBoolean("all_networks_selected", true);
    }

    public void setAllNetworksSelected(boolean selected) {
        put("all_networks_selected", selected);
    }

    public boolean isNetworkFilterApplied() {
        return prefs().getBoolean("network_filter_applied", false);
    }

    public void setNetworkFilterApplied(boolean applied) {
        put("network_filter_applied", applied);
    }

    public String getSelectedNetworksJson() {
        return prefs().getString("selected_networks", "");
    }

    public void setSelectedNetworksJson(String json) {
        put("selected_networks", json);
    }

    public String getExcludedNetworksJson() {
        return prefs().getString("excluded_networks", "");
    }

    public void setExcludedNetworksJson(String json) {
        put("excluded_networks", json);
    }

    public void setSavedAllNetworksSelected(boolean selected) {
        put("saved_all_networks_selected", selected);
    }

    public void setSavedNetworkFilterApplied(boolean applied) {
        put("saved_network_filter_applied", applied);
    }

    public void setSavedSelectedNetworksJson(String json) {
        put("saved_selected_networks", json);
    }

    public void setSavedExcludedNetworksJson(String json) {
        put("saved_excluded_networks", json);
    }
}
