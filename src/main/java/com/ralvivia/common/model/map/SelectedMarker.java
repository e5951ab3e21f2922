package com.ralvivia.common.model.map;

import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;

/**
 * The place that the map marks as chosen, with the pin to mark it by.
 */
public class SelectedMarker {
    private final VmPOusModel place;
    private final int pinRes;

    public SelectedMarker(VmPOusModel place, int pinRes) {
        this.place = place;
        this.pinRes = pinRes;
    }

    public VmPOusModel getPlace() {
        return place;
    }

    public int getPinRes() {
        return pinRes;
    }
}
