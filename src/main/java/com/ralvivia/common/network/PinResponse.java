package com.ralvivia.common.network;

/**
 * The answer to a PIN request: whether the vehicle itself took the new PIN too.
 */
public class PinResponse {
    private boolean vehicleSynced;

    public boolean isVehicleSynced() {
        return vehicleSynced;
    }
}
