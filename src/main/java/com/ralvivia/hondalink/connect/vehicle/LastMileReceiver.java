package com.ralvivia.hondalink.connect.vehicle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvivia.common.app.datamanager.model.microserverlastmile.VmMicroserverGuidingResponse;
import com.ralvivia.common.callbacks.events.LastMileNotificationEvent;
import com.ralvivia.common.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes the last-mile guidance JSON that the head unit sent to the microserver and posts it to
 * the app as a LastMileNotificationEvent. JSON that does not parse is dropped.
 */
public class LastMileReceiver extends BroadcastReceiver {
    public static final String ACTION_LAST_MILE_JSON_RECEIVED =
            "com.ralvivia.hondalink.connect.vehicle.LastMileReceiver.LAST_MILE_JSON_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            VmMicroserverGuidingResponse guidance = new Gson().fromJson(
                    intent.getStringExtra("lastmilejson"), VmMicroserverGuidingResponse.class);
            if (guidance != null) {
                EventBus.getDefault().post(new LastMileNotificationEvent.OnLoaded(guidance));
            }
        } catch (JsonParseException e) {
            AppUtils.logException(e);
        }
    }
}
