/*
 * Handles one HTTP request. It logs the URI, body and headers, then reduces an absolute URL to its
 * path. When the path is exactly /kvs/vin/ and the body is non-empty, it upper-cases the body and
 * broadcasts it within the app's package as the VIN. Every request, matching or not, gets an empty
 * 200 response that closes the connection.
 */
package com.ralvivia.common.module.microserver.modules.vinreceiver;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvivia.common.utils.AppUtils;

import com.ralvivia.common.app.HondaApplication;
import com.dalvavan.microserver.HttpRequestInfo;
import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

import logging.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;


public class VinReceiverModule implements MSModuleDelegate{

    private static final String LOG_TAG = VinReceiverModule.class.getSimpleName();
    private static final String KVS_VIN_PATH = "/kvs/vin/";


    @Override
    public void dispatch(MSHTTPRequest request, MSHTTPResponder responder) {
        HttpRequestInfo requestInfo = request.getRequestInfo();

        // The body bytes are decoded with the platform default charset.
        String body = new String(request.getHttpBody());

        // A null URI becomes "". That value does not start with "/", so it falls into the URL
        // parsing below, fails, and leaves the path empty.
        String path = (requestInfo.getRequestUri() == null) ? "" : requestInfo.getRequestUri();

        AppLogger.getInstance().log(LOG_TAG, "VinReceiverModule : Request URI: " + path + "\n" + "body: " + body);

        Header[] headers = request.getHeaders();

        for (Header header : headers) {
            AppLogger.getInstance().log(LOG_TAG, "VinReceiverModule : " + "HEADER NAME: " + header.getName() + " " + "HEADER VALUE: " + header.getValue());
        }

        if (!path.startsWith("/")) {
            String urlPath = "";
            try {
                URL url = new URL(path);
                urlPath = url.getPath();
                AppLogger.getInstance().log(LOG_TAG, "VinReceiverModule : PATH: " + urlPath);
            } catch (MalformedURLException e) {
                AppUtils.logException(e);
            }
            path = urlPath;
        }

        //let's add VIN in application level
        if (path.equals(KVS_VIN_PATH) && !TextUtils.isEmpty(body)) {
            // A fixed locale keeps the upper-casing independent of the device locale, for example
            // Turkish dotted and dotless i.
            body = body.toUpperCase(Locale.UK);
            addVinToApp(body);
        }

        AppLogger.getInstance().log(LOG_TAG, String.format("VinReceiverModule : RequestInfo: %s\n\nBody: %s\nPath: %s\nVin: %s", requestInfo.toString(),
                body, path, body));

        //Send response:200
        responder.startResponse(200, new Header[]{
                new BasicHeader("Connection", "close"),
                new BasicHeader("Cache-Control", "no-cache"),
                new BasicHeader("Content-Length", "0")
        });

        responder.closeResponse();
    }

    /**
     * Broadcasts the received VIN to the app
     *
     * @param vecVin received VIN
     */
    public void addVinToApp(String vecVin) {
        AppLogger.getInstance().log(LOG_TAG, "VinReceiverModule : " + "addVinToApp" + " : "+ vecVin);
        AppLogger.getInstance().log("HondaApp", "VinReceiverModule : " + "VIN RECEIVED : " + vecVin);
        // The logged timestamp is in milliseconds since the epoch.
        AppLogger.getInstance().log("HondaApp", "MS_PERFORMANCE_CHECK - VIN RECEIVED"  + " - Timestamp: " + Calendar.getInstance().getTimeInMillis());
        AppLogger.getInstance().log("HondaApp", "VinReceiverModule : " + "isAppInForeground : " + HondaApplication.getInstance().isAppInForeground());

        Intent vinIntent = new Intent();
        vinIntent.setAction("com.ralvivia.hondalink.connect.vehicle.VinReceiver.VIN_RECEIVED");
        // Receivers must read the VIN under exactly this extra key.
        vinIntent.putExtra("&VIN=", vecVin);
        vinIntent.setPackage(MicroServer.getInstance().getContext().getPackageName());
        MicroServer.getInstance().getContext().sendBroadcast(vinIntent);
    }
}
