/*
 * Hands the microserver the object from WebShoulderModule.getInstance() for every WebSocket path;
 * the path is used only in the debug log.
 */
package com.ralvivia.common.module.microserver.websocket;

import android.util.Log;

import com.dalvavan.microserver.MSWebSocket;
import com.dalvavan.microserver.MSWebSocketFactory;

import webshoulder.WebShoulderModule;

public class WebShoulderModuleFactory implements MSWebSocketFactory {
    private final static String TAG = "WebShoulderModuleFactory";

    public WebShoulderModuleFactory() {
        Log.d(TAG, "onOpen of WebShoulderModuleFactory");

    }
    @Override
    public MSWebSocket create(String path) {
        Log.d(TAG, "create - " + TAG +""+ path);
        return WebShoulderModule.getInstance();
    }
}
