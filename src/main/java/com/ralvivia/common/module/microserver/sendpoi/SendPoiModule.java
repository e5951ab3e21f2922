/*
 * Carries a place chosen in the app to a connected WebSocket peer in two hops. The static sendPoi
 * builds a nav_data JSON array and broadcasts it inside the app's own package. The singleton's
 * SendPoiReceiver then forwards the broadcast text over whatever connection onOpen stored. The
 * receiver is registered only when getInstance first builds the instance, so that must happen
 * before any sendPoi broadcast, or nothing here picks it up. mConnection is the state shared
 * between the socket callbacks and the receiver: set in onOpen, cleared in onClose and read on
 * each broadcast, so a broadcast arriving with no open connection is dropped.
 */
package com.ralvivia.common.module.microserver.sendpoi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.ralvivia.common.model.map.SendToCarPlace;
import com.dalvavan.microserver.MSWebSocket;
import com.dalvavan.microserver.MicroServer;

import logging.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPoiModule implements MSWebSocket {

    /**
     * Single shared instance, created lazily by getInstance; SendPoiModuleFactory hands this same
     * object out for every socket path.
     */
    private static SendPoiModule sInstance = null;
    /**
     * Last connection handed to onOpen; it is null before any open and after onClose.
     */
    private Connection mConnection;
    /**
     * Intent extra key under which sendPoi stores the JSON text and SendPoiReceiver reads it back;
     * both sides must use the same key.
     */
    private static final String POI = "POI";

    /**
     * JSON keys of the outgoing payload; the receiving end matches on these exact strings, so
     * changing a value changes the wire format.
     */
    private static final String KEY_PRM = "prm";
    private static final String KEY_NOTIFICATION_TITLE = "notificationTitle";
    private static final String KEY_NOTIFICATION_MESSAGE = "notificationMessage";
    //RouteInfo
    private static final String KEY_CAL_PARAM = "cal_param";
    private static final String KEY_TRF_SOURCE = "trf_source";
    private static final String KEY_TRF_TIME = "trf_time";
    private static final String KEY_DIR = "dir";
    private static final String KEY_START_NAME = "start_name";
    private static final String KEY_START_LAT = "start_lat";
    private static final String KEY_START_LON = "start_lon";
    private static final String KEY_START_ADDRESSINFO = "start_addressinfo";
    private static final String KEY_START_ATT = "start_att";
    private static final String KEY_GOAL_NAME = "goal_name";
    private static final String KEY_GOAL_LAT = "goal_lat";
    private static final String KEY_GOAL_LON = "goal_lon";
    private static final String KEY_GOAL_ADDRESSINFO = "goal_addressinfo";
    private static final String KEY_GOAL_ATT = "goal_att";
    private static final String KEY_PASS_NAME = "pass_name";
    private static final String KEY_PASS_LAT = "pass_lat";
    private static final String KEY_PASS_LON = "pass_lon";
    private static final String KEY_PASS_ADDRESSINFO = "pass_addressinfo";
    private static final String KEY_PASS_ATT = "pass_att";
    private static final String KEY_SCREEN_CHANGE = "screen_change";
    private static final String KEY_IMMEDIATE_GUIDE = "immediate_guide";
    private static final String KEY_ROUTE_NAME = "route_name";

    /**
     * To hide constructor for our singleton class
     */
    private SendPoiModule() {
        // Registers the broadcast receiver exactly once, because this constructor runs only on the
        // first getInstance call.
        initialize();
    }

    /**
     * Method for getting singleton instance of the class
     *
     * @return instance of the Class
     */
    public static synchronized SendPoiModule getInstance() {

        // The method is synchronized on the class, so two threads cannot both see null here and
        // register two receivers.
        if (sInstance == null) {
            sInstance = new SendPoiModule();
        }
        return sInstance;
    }

    /**
     * To send POI to Car
     */
    public static void sendPoi(@NonNull Context context, @NonNull SendToCarPlace sendToCarPlace) {
        // The result is always an array: one object on success, or an empty array, serialized as
        // "[]", when JSON building failed and returned null.
        JSONArray jsonArray = new JSONArray();

        final JSONObject jsonObject = getJsonForSendToCarPlace(sendToCarPlace);
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
        // Delegates to the private String overload, which goes through the app broadcast rather
        // than writing to the socket directly.
        sendPoi(context, jsonArray.toString());


    }

    /**
     * Method to Create JSON for the nav_data which needs to be sent to Car
     *
     * @return the JSON, or null if it could not be built
     */
    private static JSONObject getJsonForSendToCarPlace(@NonNull SendToCarPlace sendToCarPlace) {
        AppLogger.getInstance().debug("HondaApp","SendPoiModule -> Create JSON");

        try {
            // Each nested object is attached to its parent before it is filled; this works because
            // org.json keeps the object reference, so later puts still show up in root.
            JSONObject root = new JSONObject();
            JSONObject parameter = new JSONObject();
            root.put("parameter", parameter);
            // The place name fills the notification title, the notification message, goal_name and
            // pass_name alike.
            parameter.put(KEY_NOTIFICATION_TITLE, sendToCarPlace.getName());
            parameter.put(KEY_NOTIFICATION_MESSAGE, sendToCarPlace.getName());

            JSONObject routeInfo = new JSONObject();
            parameter.put("routeInfo", routeInfo);
            // Route and start fields with no source in SendToCarPlace are sent as empty strings
            // rather than left out, so every key is always present.
            routeInfo.put(KEY_CAL_PARAM, "");
            routeInfo.put(KEY_TRF_SOURCE, "");
            routeInfo.put(KEY_TRF_TIME, "");
            JSONObject settings = new JSONObject();
            routeInfo.put("settings", settings);
            settings.put(KEY_PRM, "");

            routeInfo.put(KEY_START_NAME, "");
            routeInfo.put(KEY_START_LAT, "");
            routeInfo.put(KEY_START_LON, "");
            routeInfo.put(KEY_START_ADDRESSINFO, "");
            routeInfo.put(KEY_DIR, "");
            routeInfo.put(KEY_START_ATT, "");
            routeInfo.put(KEY_GOAL_NAME, sendToCarPlace.getName());
            // Coordinates go out as text via String.valueOf, not as JSON numbers, in both the goal
            // and the pass point.
            routeInfo.put(KEY_GOAL_LAT, String.valueOf(sendToCarPlace.getLatitude()));
            routeInfo.put(KEY_GOAL_LON, String.valueOf(sendToCarPlace.getLongitude()));
            routeInfo.put(KEY_GOAL_ADDRESSINFO, sendToCarPlace.getAddress());
            routeInfo.put(KEY_GOAL_ATT, "");

            // The single pass point repeats the goal's name, coordinates and address, so the pass
            // array always holds exactly one entry equal to the goal.
            JSONObject passPoint = new JSONObject();
            passPoint.put(KEY_PASS_NAME, sendToCarPlace.getName());
            passPoint.put(KEY_PASS_LAT, String.valueOf(sendToCarPlace.getLatitude()));
            passPoint.put(KEY_PASS_LON, String.valueOf(sendToCarPlace.getLongitude()));
            passPoint.put(KEY_PASS_ADDRESSINFO, sendToCarPlace.getAddress());
            passPoint.put(KEY_PASS_ATT, "");
            JSONArray passArray = new JSONArray();
            passArray.put(passPoint);

            routeInfo.put("pass", passArray);
            routeInfo.put(KEY_SCREEN_CHANGE, "");
            routeInfo.put(KEY_IMMEDIATE_GUIDE, "");
            routeInfo.put(KEY_ROUTE_NAME, "");
            AppLogger.getInstance().debug("HondaApp","SendPoiModule -> JSON : \n" + root.toString());
            return root;
        } catch (JSONException e) {
            AppLogger.getInstance().debug("HondaApp","SendPoiModule -> Error " + e.getMessage());

        }
        // Reached only after a JSONException; sendPoi treats null as nothing to add to the array.
        return null;
    }


    private boolean hasConnection() {
        return mConnection != null;
    }

    @Override
    public void onOpen(Connection connection) {
        AppLogger.getInstance().debug("HondaApp","SendPoiModule -> On Open");

        // Replaces any earlier connection; only the latest one receives POI messages.
        mConnection = connection;
    }

    @Override
    public void onClose(int closeCode, String closeReason) {
        AppLogger.getInstance().debug("HondaApp","SendPoiModule -> Onclose");


        mConnection = null;
    }

    @Override
    public void onMessage(String text) {
        // Text coming back from the peer is only logged; this module sends but never acts on
        // received data.
        AppLogger.getInstance().debug("HondaApp","SendPoiModule -> on Message");

    }

    @Override
    public void onMessage(byte[] bytes) {
        AppLogger.getInstance().debug("HondaApp","SendPoiModule -> on Message with bytes");

    }

    @Override
    public String getSubProtocol() {
        return "";
    }

    /**
     * Action string shared by the sending intent and the receiver's filter; they must match
     * exactly for the broadcast to reach SendPoiReceiver.
     */
    private static final String ACTION_SEND_POI =
            "com.dalvavan.sendpoi.receivers.SendPoiReceiver.SEND_POI";

    private static void sendPoi(Context context, @NonNull String poi) {
        Intent intent = new Intent(ACTION_SEND_POI);
        intent.putExtra(POI, poi);
        // setPackage limits delivery to receivers in this app's own package, and the receiver is
        // registered as not exported, so the broadcast stays within the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * To Initialize the Send Poi Module into the Application
     */
    private void initialize() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SEND_POI);
        // Uses the MicroServer's context rather than a caller's, so MicroServer.getInstance() must
        // be able to provide a context when the singleton is first built.
        MicroServer.getInstance().getContext().registerReceiver(
                new SendPoiReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);

    }


    /**
     * Receives the POI broadcast and forwards it to the open connection
     */
    class SendPoiReceiver extends android.content.BroadcastReceiver {

        /**
         * As an inner class it reads the outer singleton's mConnection, so it forwards over
         * whichever connection is current at the moment each broadcast arrives.
         */
        @Override
        public void onReceive(Context context, Intent receiverIntent) {
            if (ACTION_SEND_POI.equals(receiverIntent.getAction())) {
                String aPoi = receiverIntent.getStringExtra(POI);
                AppLogger.getInstance().debug("HondaApp","SendPoiModule -> hasConnection" + hasConnection());

                // Without an open connection the POI text is discarded; it is not queued for a
                // later onOpen.
                if (hasConnection()) {
                    AppLogger.getInstance().debug("HondaApp","SendPoiModule -> connected");

                    // Sends the JSON array text unchanged as a text message over the stored
                    // connection.
                    mConnection.sendMessage(aPoi);
                }
            }
        }
    }

}
