/*
 * Drives the redirect and connector-detail screens under Robolectric and checks what each shows
 * for a given set of launch extras. Each test builds an Intent by hand, launches it through the
 * inherited open helper, and reads views back by id from the inherited activity field. The two
 * private helpers read that field too, so they reflect whichever screen the most recent open call
 * launched. The tests cover a full set of extras, then an empty or partial set.
 */
package com.ralvivia.common.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.map.view.activity.ConnectorDetailActivity;
import com.ralvivia.common.module.map.view.activity.RedirectActivity;
import com.ralvivia.hondalink.connect.BackendTest;
import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedirectAndConnectorTest extends BackendTest {
    private static final String OFFERS_URL = "https://offers.example.com/ev?zip=10001";

    /**
     * Looks the WebView up on the current activity field, so after a second open in the same test
     * it returns the newer screen's view.
     */
    private WebView webView() {
        return activity.findViewById(R.id.webView_redirect);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown. An id absent from the
     * layout makes findViewById return null, and the call then throws.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void redirectShowsItsTitleAndLoadsTheUrl() {
        open(RedirectActivity.class, new Intent()
                .putExtra("url", OFFERS_URL)
                .putExtra("accessed_from", AppConstants.AccessSource.DASHBOARD));

        assertEquals("Offers", text(R.id.txt_title));
        // The bitwise AND isolates the DISPLAY_SHOW_TITLE flag, so a result of 0 means the action
        // bar's own title is switched off while the layout's title view carries the name.
        assertEquals(0, ((AppCompatActivity) activity).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(OFFERS_URL, shadowOf(webView()).getLastLoadedUrl());
        assertTrue(shown(R.id.webView_redirect));

        // Selecting the cancel action must put the screen into finishing.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectorShowsItsDetailsAndTheProgress() {
        ConnectorDetailActivity screen = open(ConnectorDetailActivity.class, new Intent()
                .putExtra("stationName", "Main Street Garage")
                .putExtra("connectorName", "Connector 2")
                .putExtra("connectorType", "CCS")
                .putExtra("power", "150 kW")
                .putExtra("price", "$0.45/kWh"));

        assertEquals("Connector Details", ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
        assertEquals("Main Street Garage", text(R.id.txt_station_name));
        assertEquals("Connector 2", text(R.id.txt_connector_name));
        assertEquals("CCS", text(R.id.txt_connector_type));
        assertEquals("150 kW", text(R.id.txt_connector_power));
        assertEquals("$0.45/kWh", text(R.id.txt_connector_price));

        // Both calls go straight to the instance open returned. Hiding must use GONE rather than
        // INVISIBLE, so the second check compares the exact visibility value.
        screen.showProgress();
        assertTrue(shown(R.id.lyt_progress_bar_charge));
        screen.hideProgress();
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress_bar_charge).getVisibility());
    }

    @Test
    public void redirectWithoutAWebAddressSaysThePageCantBeOpened() {
        // An Intent with no url extra must show the unavailable text and leave the WebView with
        // nothing loaded.
        open(RedirectActivity.class, new Intent());
        assertTrue(shown(R.id.txt_redirect_unavailable));
        assertNull(shadowOf(webView()).getLastLoadedUrl());

        // A javascript: address must be treated the same way as a missing one. The second open
        // replaces activity, so the checks below read the new screen.
        open(RedirectActivity.class, new Intent().putExtra("url", "javascript:alert(1)"));
        assertTrue(shown(R.id.txt_redirect_unavailable));
        assertNull(shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void connectorWithoutExtrasSaysItsDetailsAreNotAvailable() {
        open(ConnectorDetailActivity.class, new Intent());
        assertTrue(shown(R.id.txt_connector_unavailable));
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_connector_details).getVisibility());

        // With only a connector name supplied, that name is shown and the absent price falls back
        // to a dash.
        open(ConnectorDetailActivity.class, new Intent().putExtra("connectorName", "Connector 1"));
        assertEquals("Connector 1", text(R.id.txt_connector_name));
        assertEquals("-", text(R.id.txt_connector_price));
    }
}
