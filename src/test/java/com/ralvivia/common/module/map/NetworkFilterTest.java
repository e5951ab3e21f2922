/*
 * Robolectric tests for two network filter screens: CUXViewMoreNetworkListActivity, which saves
 * into FilterPreferences, and ChargerUxMoreNetworkListActivity, which saves into FilterPrefs. They
 * cover the select-all toggle, single un-ticks, and the done, cancel and home menu items. Each
 * test changes ticks with tap or the txtSelectAll toggle and presses a menu item. It then reads
 * the saved preferences and reopens the screen to see the ticks restored. ticked and allBut assume
 * the adapter shows the names of ALL in that same order at positions 0 to 4.
 */
package com.ralvivia.common.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.module.map.view.activity.CUXViewMoreNetworkListActivity;
import com.ralvivia.common.module.map.view.activity.ChargerUxMoreNetworkListActivity;
import com.ralvivia.common.utils.FilterPrefs;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import preference.FilterPreferences;

@RunWith(RobolectricTestRunner.class)
public class NetworkFilterTest extends BackendTest {
    /**
     * The order must match the adapter's rows, because ticked maps row i to ALL.get(i).
     */
    private static final List<String> ALL =
            Arrays.asList("City Charge", "Highway Fast", "Park and Plug", "Green Current", "Open Volt");

    private void open(Class<? extends Activity> screen) {
        activity = Robolectric.buildActivity(screen).setup().get();
        idle();
    }

    /**
     * RecyclerView creates view holders only during layout, and findViewHolderForAdapterPosition
     * returns null for a row without one. Measuring and laying out the root at 1080 by 1920 gives
     * all five rows a holder before one is looked up.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.networkStationList);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the names of checked rows by position, so the result keeps the order of ALL and can
     * be compared to it directly.
     */
    private List<String> ticked() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ALL.size(); i++) {
            if (((CheckBox) row(i).findViewById(R.id.cb_network)).isChecked()) names.add(ALL.get(i));
        }
        return names;
    }

    private void tap(int position) {
        row(position).performClick();
        idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Copies first because the list from Arrays.asList does not support remove, and so ALL itself
     * is left unchanged.
     */
    private static List<String> allBut(String name) {
        List<String> names = new ArrayList<>(ALL);
        names.remove(name);
        return names;
    }

    @Test
    public void selectAllAndDeselectAllAreSavedOnDone() {
        open(CUXViewMoreNetworkListActivity.class);
        assertEquals("Deselect all", text(R.id.txtSelectAll));
        assertEquals(ALL, ticked());

        // Each click flips every row: all, then none, then all, then none again when Done is
        // pressed, so nothing is selected when saving.
        click(R.id.txtSelectAll);
        assertEquals("Select all", text(R.id.txtSelectAll));
        assertEquals(List.of(), ticked());
        click(R.id.txtSelectAll);
        assertEquals(ALL, ticked());
        click(R.id.txtSelectAll);
        menu(R.id.action_done);

        FilterPreferences prefs = FilterPreferences.getInstance();
        assertTrue(activity.isFinishing());
        assertTrue(prefs.isNetworkFilterApplied());
        assertFalse(prefs.isAllNetworksSelected());
        // With nothing selected, the filter counts as applied, all-selected is false and the
        // selected list is saved as an empty string. On reopening, no row is ticked and the rows
        // are disabled.
        assertEquals("", prefs.getSelectedNetworksJson());
        open(CUXViewMoreNetworkListActivity.class);
        assertEquals("Select all", text(R.id.txtSelectAll));
        assertEquals(List.of(), ticked());
        assertFalse(row(0).isEnabled());
    }

    @Test
    public void anUntickedNetworkIsSavedAsExcluded() {
        open(CUXViewMoreNetworkListActivity.class);
        // Row 1 is Highway Fast; un-ticking it saves an exclusion list while all-selected stays
        // true.
        tap(1);
        menu(R.id.action_done);

        FilterPreferences prefs = FilterPreferences.getInstance();
        assertEquals("[\"Highway Fast\"]", prefs.getExcludedNetworksJson());
        assertTrue(prefs.isAllNetworksSelected());
        open(CUXViewMoreNetworkListActivity.class);
        assertEquals(allBut("Highway Fast"), ticked());
    }

    @Test
    public void cancelLeavesTheSavedFilter() {
        open(CUXViewMoreNetworkListActivity.class);
        tap(1);
        menu(R.id.action_done);
        open(CUXViewMoreNetworkListActivity.class);
        // Deselecting everything and then cancelling must leave the exclusion saved by the earlier
        // Done untouched.
        click(R.id.txtSelectAll);
        menu(R.id.action_cancel);

        assertTrue(activity.isFinishing());
        assertEquals("[\"Highway Fast\"]", FilterPreferences.getInstance().getExcludedNetworksJson());
        assertTrue(FilterPreferences.getInstance().isAllNetworksSelected());
    }

    @Test
    public void chargerListDeselectAllIsSavedOnDone() {
        open(ChargerUxMoreNetworkListActivity.class);
        assertEquals("Deselect all", text(R.id.txtSelectAll));
        assertEquals(ALL, ticked());
        click(R.id.txtSelectAll);
        assertEquals(List.of(), ticked());
        menu(R.id.action_done);

        // The charger screen keeps its filter in FilterPrefs, read here through the activity as
        // context.
        assertFalse(new FilterPrefs(activity).isAllSelectedSaved());
        open(ChargerUxMoreNetworkListActivity.class);
        assertEquals("Select all", text(R.id.txtSelectAll));
        // From the saved empty state, the toggle label offers Select all, and one click ticks
        // every row again.
        click(R.id.txtSelectAll);
        assertEquals("Deselect all", text(R.id.txtSelectAll));
        assertEquals(ALL, ticked());
    }

    /** With everything selected, an un-tick used to be dropped, so Done saved no exclusion. */
    @Test
    public void chargerListSavesAnUntickWhileAllAreSelected() {
        open(ChargerUxMoreNetworkListActivity.class);
        // Row 2 is Park and Plug.
        tap(2);
        menu(R.id.action_done);

        FilterPrefs prefs = new FilterPrefs(activity);
        assertEquals("[\"Park and Plug\"]", prefs.getExcludedJson());
        assertTrue(prefs.isAllSelectedSaved());
        open(ChargerUxMoreNetworkListActivity.class);
        assertEquals(allBut("Park and Plug"), ticked());
    }

    @Test
    public void chargerListDoneWithoutChangesKeepsTheSavedFilter() {
        open(ChargerUxMoreNetworkListActivity.class);
        tap(2);
        menu(R.id.action_done);
        open(ChargerUxMoreNetworkListActivity.class);
        // Done with no changes must not overwrite the saved exclusion.
        menu(R.id.action_done);

        assertEquals("[\"Park and Plug\"]", new FilterPrefs(activity).getExcludedJson());
        open(ChargerUxMoreNetworkListActivity.class);
        assertEquals(allBut("Park and Plug"), ticked());
    }

    @Test
    public void chargerListHomeLeavesTheSavedFilter() {
        open(ChargerUxMoreNetworkListActivity.class);
        tap(2);
        menu(R.id.action_done);
        open(ChargerUxMoreNetworkListActivity.class);
        // Un-ticking row 0 and then leaving through home must not save that change.
        tap(0);
        menu(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals("[\"Park and Plug\"]", new FilterPrefs(activity).getExcludedJson());
    }
}
