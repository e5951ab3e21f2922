/*
 * Acts as one process-wide WebSocket handler. onOpen stores the connection and onClose clears it.
 * Non-empty text messages are rebroadcast as an intent limited to the server context's package.
 * Binary messages are echoed back on the stored connection. All sockets share the single
 * connection field, so a later onOpen replaces the earlier connection.
 */
package com.ralvivia.common.module.microserver.lastmile;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalvavan.microserver.MSWebSocket;
import com.dalvavan.microserver.MicroServer;

public class LastMileModule implements MSWebSocket {
    private static final String LOG_TAG = LastMileModule.class.getSimpleName();
    private static LastMileModule sInstance = null;
    private Connection mConnection;

    private LastMileModule() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LastMileModule getInstance() {
        if ( sInstance == null ) {
            sInstance = new LastMileModule();
        }
        return sInstance;
    }

    @Override
    public String getSubProtocol() {
        return "";
    }

    @Override
    public void onClose(int closeCode, String closeReasonString) {
        Log.d(LOG_TAG, "Last Mile Closed: " + closeReasonString);
        mConnection = null;
    }

    @Override
    public void onMessage(String text) {
        Log.d(LOG_TAG, "Last Mile Received: " + text);
        // TextUtils.isEmpty treats null and an empty string alike, so neither is broadcast.
        if(!TextUtils.isEmpty(text)) {
            //broadcast the string
            Intent intent = new Intent();
            intent.setAction("com.ralvivia.hondalink.connect.vehicle.LastMileReceiver.LAST_MILE_JSON_RECEIVED");
            intent.putExtra("lastmilejson", text);
            // Limits delivery to receivers inside the server context's own package.
            intent.setPackage(MicroServer.getInstance().getContext().getPackageName());
            MicroServer.getInstance().getContext().sendBroadcast(intent);
        } else {
            Log.e(LOG_TAG, "Recieved json is empty: " + text);
        }
    }

    @Override
    public void onOpen(Connection connection) {
        Log.d(LOG_TAG, "onOpen");
        mConnection = connection;
    }

    @Override
    public void onMessage(byte[] bytes) {
        Log.d(LOG_TAG, "onMessage: " + bytes.length);
        // Sends the bytes back on the connection saved by onOpen, so onOpen must have run before
        // this.
        mConnection.sendMessage(bytes);
    }
}
