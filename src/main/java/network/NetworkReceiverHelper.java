package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralvivia.common.utils.AppUtils;

import logging.AppLogger;

/**
 * Follows the phone's network connection while a screen that needs it shows: each change is
 * logged, and the screens ask AppUtils.isNetworkAvailable before they send.
 */
public final class NetworkReceiverHelper {
    private static BroadcastReceiver receiver;

    private NetworkReceiverHelper() {
    }

    public static synchronized void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                AppLogger.getInstance().log("Network", "connected: " + AppUtils.isNetworkAvailable());
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
