/*
 * Builds the intent filters that broadcast receivers register with, one filter per group of
 * actions, and starts the GDO link-account activity from a context. It holds no state, and every
 * member is a static call.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvivia.common.module.gdo.linkaccount.view.activity.GDOLinkAccountActivity;

public abstract class BroadcastActions {
    /**
     * A receiver registered with this filter gets any of its three actions, the drive-mode action
     * included, and can tell them apart by the intent's action.
     */
    public static IntentFilter createLogoutFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvivia.ACTION_PHONE_MYQ_LOGOUT");
        intentFilter.addAction("com.ralvivia.ACTION_MYQ_LOGOUT");
        intentFilter.addAction("com.ralvivia.ACTION_DRIVE_MODE");
        return intentFilter;
    }

    /**
     * Covers the device-list result, phone login and both error actions, so one receiver handles
     * success and failure of the same flow.
     */
    public static IntentFilter createDeviceListFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvivia.ACTION_MYQ_DEVICES_LIST");
        intentFilter.addAction("com.ralvivia.ACTION_PHONE_MYQ_LOGIN");
        intentFilter.addAction("com.ralvivia.ACTION_CONNECTION_ERROR");
        intentFilter.addAction("com.ralvivia.ACTION_REMOTE_COMMAND_API_ERROR");
        return intentFilter;
    }

    public static IntentFilter createAndroidAutoFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralvivia.ACTION_ANDROID_AUTO_MYQ_LOGOUT");
        return filter;
    }

    /**
     * Sets the notification-origin extra to true before starting the activity.
     */
    public static void startGdoLinkAccount(Context context) {
        Intent intent = new Intent(context, GDOLinkAccountActivity.class);
        intent.putExtra("is_gdo_link_account_from_notification", true);
        context.startActivity(intent);
    }
}
