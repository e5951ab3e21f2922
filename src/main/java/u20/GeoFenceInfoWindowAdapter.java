package u20;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window of a boundary alert's centre marker: its address as plain text.
 */
public class GeoFenceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Activity activity;

    public GeoFenceInfoWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView text = new TextView(activity);
        text.setText(marker.getTitle());
        return text;
    }
}
