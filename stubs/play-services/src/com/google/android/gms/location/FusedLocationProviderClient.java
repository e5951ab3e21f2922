/*
 * Stand-in for the Play services location API, which has no Play services to run on under
 * Robolectric: the members that the app calls, over Android's LocationManager.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The fused location of the task API, over the same providers as LocationServices.FusedLocationApi. */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final GoogleApiClient client;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        client = new GoogleApiClient.Builder(context).build();
    }

    public Task<Location> getLastLocation() {
        return new Task<>(LocationServices.FusedLocationApi.getLastLocation(client));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener relay = fix -> callback.onLocationResult(new LocationResult(Collections.singletonList(fix)));
        listeners.put(callback, relay);
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, relay);
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener relay = listeners.remove(callback);
        if (relay != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, relay);
        }
        return new Task<>(null);
    }
}
