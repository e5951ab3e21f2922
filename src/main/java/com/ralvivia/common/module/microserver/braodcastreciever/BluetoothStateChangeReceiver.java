/*
 * Tracks the phone's Bluetooth adapter state and device shutdown broadcasts, keeping the stored
 * connection preferences in step with them. When Bluetooth starts turning off it tells
 * MicroserverManager and resets isConnectedDialogShown; once it is off, or the device is shutting
 * down, it sets HandsfreeLinkIsConnected to false and empties ConnectedVehicleNickName. These are
 * the same keys BluetoothConnectionReceiver writes, and turning on only logs.
 */
package com.ralvivia.common.module.microserver.braodcastreciever;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.utils.SharedPreferencesUtility;

import microserver.MicroserverManager;

import logging.AppLogger;

public class BluetoothStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "DriveLink";

    /**
     * Created eagerly, and getInstance always returns this one object; Android's
     * unregisterReceiver only removes the exact instance that was registered, so callers should
     * use getInstance.
     */
    private static BluetoothStateChangeReceiver instance = new BluetoothStateChangeReceiver();

    public static BluetoothStateChangeReceiver getInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields BluetoothAdapter.ERROR, which matches no case, so nothing
            // happens.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                // Stored flags are cleared only once the adapter is fully off, after the
                // turning-off step has already notified MicroserverManager.
                case BluetoothAdapter.STATE_OFF:
                    // Bluetooth has been turned off;
                    AppLogger.getInstance().log(TAG, "BroadcastReceiver -> STATE_OFF");
                    SharedPreferencesUtility.putOnSharedPreference("HandsfreeLinkIsConnected", false, HondaApplication.getInstance());
                    SharedPreferencesUtility.putOnSharedPreference("ConnectedVehicleNickName", "");
                    AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: ConnectedVehicleNickName = \"\"");
                    AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: HandsfreeLinkIsConnected = False");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // Bluetooth is turning off
                    AppLogger.getInstance().log(TAG, "BroadcastReceiver -> STATE_TURNING_OFF");
                    // The manager hears about the turn-off first and then gets the same disconnect
                    // call that an ACL disconnect triggers in BluetoothConnectionReceiver.
                    MicroserverManager.getInstance().onBluetoothTurningOff();
                    MicroserverManager.getInstance().onBluetoothDisconnected();
                    // Reset so the connected dialog can be shown again on the next connection.
                    SharedPreferencesUtility.putOnSharedPreference("isConnectedDialogShown", false, HondaApplication.getInstance());
                    break;
                case BluetoothAdapter.STATE_ON:
                    AppLogger.getInstance().log(TAG, "BroadcastReceiver -> STATE_ON");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    AppLogger.getInstance().log(TAG, "BroadcastReceiver -> STATE_TURNING_ON");
                    break;
            }

        } else if (action != null && Intent.ACTION_SHUTDOWN.equals(action)) {
            // Same clearing as STATE_OFF, so the stored flags read disconnected after the device
            // shuts down even if no Bluetooth off event arrived.
            SharedPreferencesUtility.putOnSharedPreference("HandsfreeLinkIsConnected", false, HondaApplication.getInstance());
            SharedPreferencesUtility.putOnSharedPreference("ConnectedVehicleNickName", "");
            AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: ConnectedVehicleNickName = \"\"");
            AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: HandsfreeLinkIsConnected = False");
        }
    }
}
