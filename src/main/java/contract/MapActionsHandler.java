package contract;

import com.ralvivia.common.model.map.SelectedMarker;

/**
 * What a details card asks of the map under it.
 */
public interface MapActionsHandler {
    void showSelectedMarker(SelectedMarker marker);

    void setMapPadding(int bottomPx);
}
