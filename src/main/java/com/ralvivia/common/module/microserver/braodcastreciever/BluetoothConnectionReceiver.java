/*
 * Handles Bluetooth device broadcasts, reacting only to devices whose upper-cased name appears in
 * AppConstants.DEVICE_MODEL_NAME_LIST. After logging the device details it branches on the action:
 * an ACL connection or a pairing request runs the same sequence of application and microserver
 * calls and stores HandsfreeLinkIsConnected as true, while an ACL disconnect notifies
 * MicroserverManager and clears both that flag and ConnectedVehicleNickName. The same preference
 * keys are written by BluetoothStateChangeReceiver, so the two receivers must keep the key strings
 * in step.
 */
package com.ralvivia.common.module.microserver.braodcastreciever;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.ralvivia.common.utils.AppUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.utils.SharedPreferencesUtility;

import microserver.MicroserverManager;

import logging.AppLogger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import analytics.AppDynamicsUtils;

import bluetooth.BluetoothHelper;

public class BluetoothConnectionReceiver extends BroadcastReceiver {
    /**
     * Same tag as BluetoothStateChangeReceiver, so both receivers' lines appear together in the
     * log.
     */
    private static final String TAG = "DriveLink";

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // The action check here also protects the switch below, since switching on a null String
        // throws NullPointerException.
        if (device == null || TextUtils.isEmpty(device.getName())
                || TextUtils.isEmpty(intent.getAction())) {
            AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: BluetoothDevice is null. Cant do anything here.");
            return;
        }

        AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice.name: " + device.getName());
        AppLogger.getInstance().log(TAG, "AppDynamicsUtils  BluetoothConnectionReceiver onReceive IS_APP_DYNAMICS_INITIALIZED " + AppDynamicsUtils.IS_APP_DYNAMICS_INITIALIZED);
        // Entries must already be upper case, because the device name is upper-cased before the
        // lookup and contains is case-sensitive.
        List<String> deviceModelNameList = Arrays.asList(AppConstants.DEVICE_MODEL_NAME_LIST);
        // Any exception while upper-casing or matching the name is logged and ends handling, so an
        // unreadable name is treated like a non-matching device.
        try {
            if (!TextUtils.isEmpty(device.getName()) && !deviceModelNameList.contains(device.getName().toUpperCase(Locale.ROOT))) {
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice Name does not match ");
                return;
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice Name cannot be done uppercase ");
            AppUtils.logException(e);
            return;
        }
        AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice.address: " + device.getAddress());
        AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice.bondState: " + device.getBondState());
        AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice.bluetoothClass: " + device.getBluetoothClass());
        // Builds one bracketed UUID per line after a leading newline, e.g.
        // "\n[uuid-a]\n[uuid-b]\n", so the list logs as a block.
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        // getUuids can return null when the device's services have not been fetched, hence the
        // separate null branch.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids != null && uuids.length > 0) {
            for (ParcelUuid uuid : uuids) {
                sb.append("[");
                sb.append(uuid.getUuid().toString());
                sb.append("]\n");
            }
            AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver :: BluetoothDevice.uuids: " + sb.toString());
        } else
            AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: BluetoothDevice.uuids: null");

        AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: intent.getAction(): " + intent.getAction());

        switch (intent.getAction()) {
            // onBluetoothConnecting, BluetoothHelper.onConnectionStarted and onBluetoothConnected
            // are called in this order each time, before the dialog is shown and the service is
            // started; keep that order when adding steps.
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: Bluetooth ACL Connected!");
                HondaApplication.getInstance().onBluetoothConnecting();
                BluetoothHelper.onConnectionStarted();
                HondaApplication.getInstance().onBluetoothConnected();
                AppLogger.getInstance().log(TAG, "MS_PERFORMANCE_CHECK - ACL_CONNECT - Timestamp: " + Calendar.getInstance().getTimeInMillis());
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: showing Connecting dialog");
                MicroserverManager.getInstance().showConnectingDialog();
                MicroserverManager.getInstance().startMicroserverService();
                // Stored flag read elsewhere under the same key; it is reset to false on
                // disconnect here and by BluetoothStateChangeReceiver.
                SharedPreferencesUtility.putOnSharedPreference("HandsfreeLinkIsConnected", true, HondaApplication.getInstance());
                AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: HandsfreeLinkIsConnected = True");
                break;
            // A pairing request runs the same calls as an ACL connection, so either event alone
            // starts the microserver service; only the log lines differ.
            case BluetoothDevice.ACTION_PAIRING_REQUEST:
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: Bluetooth Action Pairing Event!");
                AppLogger.getInstance().log(TAG, "MS_PERFORMANCE_CHECK - PAIRING_REQUEST - Timestamp: " + Calendar.getInstance().getTimeInMillis());
                HondaApplication.getInstance().onBluetoothConnecting();
                BluetoothHelper.onConnectionStarted();
                HondaApplication.getInstance().onBluetoothConnected();
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: showing Connecting dialog");
                MicroserverManager.getInstance().showConnectingDialog();
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: Starting MicroserverService");
                MicroserverManager.getInstance().startMicroserverService();
                SharedPreferencesUtility.putOnSharedPreference("HandsfreeLinkIsConnected", true, HondaApplication.getInstance());
                AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: HandsfreeLinkIsConnected = True");
                break;
            // Clears the connected flag and empties the stored vehicle nickname, matching what
            // BluetoothStateChangeReceiver does when Bluetooth turns off or the device shuts down.
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                AppLogger.getInstance().log(TAG, "BluetoothConnectionReceiver:: :MSLOG: Bluetooth ACL Disconnected!");
                MicroserverManager.getInstance().onBluetoothDisconnected();
                SharedPreferencesUtility.putOnSharedPreference("HandsfreeLinkIsConnected", false, HondaApplication.getInstance());
                // This write uses the overload without a Context, unlike the flag write above it.
                SharedPreferencesUtility.putOnSharedPreference("ConnectedVehicleNickName", "");
                AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: ConnectedVehicleNickName = \"\"");
                AppLogger.getInstance().log(TAG,"BluetoothConnectionReceiver:: HandsfreeLinkIsConnected = False");
                break;
            // Any other action reaching the receiver is only logged above and otherwise ignored.
            default:
                break;
        }
    }
}
