/*
 * Gives the server the shared last-mile handler for any WebSocket path. The path is only logged.
 */
package com.ralvivia.common.module.microserver.lastmile;

import android.util.Log;

import com.dalvavan.microserver.MSWebSocket;
import com.dalvavan.microserver.MSWebSocketFactory;

public class LastMileModuleFactory implements MSWebSocketFactory {
    private static final String LOG_TAG = LastMileModuleFactory.class.getSimpleName();

    public LastMileModuleFactory() {
        Log.d(LOG_TAG, "onOpen");
    }

    @Override
    public MSWebSocket create(String path) {
        Log.d(LOG_TAG, "create - " + path);
        // Every call returns the same singleton, so all sockets share its connection state.
        return LastMileModule.getInstance();
    }
}
