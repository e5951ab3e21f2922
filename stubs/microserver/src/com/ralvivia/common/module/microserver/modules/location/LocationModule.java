/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.ralvivia.common.module.microserver.modules.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalvavan.microserver.MSModule;
import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.modulekit.Answers;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;

/**
 * Missing module (stand-in): the phone's last known location as JSON
 * {"lat":..,"lon":..,"time":..}, 404 when there is none (or no permission).
 */
class LocationModule implements MSModule {
    @Override
    public void dispatch(MSHTTPRequest request, MSHTTPResponder responder) {
        LocationManager manager = (LocationManager) MicroServer.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            Answers.send(responder, 404, "text/plain", "no location\n");
            return;
        }
        Answers.send(responder, 200, "application/json", "{\"lat\":" + best.getLatitude() + ",\"lon\":"
                + best.getLongitude() + ",\"time\":" + best.getTime() + "}");
    }
}
