/*
 * Answers each HTTP request with the device's current local time as plain text, ignoring the
 * request itself; dispatch formats the time, encodes it and writes a complete close-after-response
 * reply.
 */
package com.ralvivia.common.module.microserver.timestampmodule;

import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

import logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class MyTimeStampModule implements MSModuleDelegate {


    @Override
    public void dispatch(MSHTTPRequest msHttpRequest, MSHTTPResponder msHttpResponder) {
        Date now = Calendar.getInstance().getTime();
        // Locale.US keeps the digits ASCII; the pattern yields 19 characters for date and time
        // plus a five-character offset such as +0900, so 24 bytes in all.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        String time = dateFormat.format(now);
        AppLogger.getInstance().debug("MyTimeStampModule", "response:" + time);
        AppLogger.getInstance().debug("HondaApp","TimeStamp:" + time);

        byte[] res = null;
        try {
            res = time.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            /*empty*/
        }

        // Nothing is sent if encoding failed or no responder was given; otherwise the headers
        // carry the byte count, and startResponse, writeResponseData and closeResponse must run in
        // that order.
        if (res != null && msHttpResponder != null) {
            // レスポンスを作成
            Header[] responseHeaders = {
                    new BasicHeader("Connection", "close"),
                    new BasicHeader("Cache-Control", "no-cache"),
                    new BasicHeader("Content-Length", Integer.toString(res.length))
            };

            // レスポンスを構築
            msHttpResponder.startResponse(200, responseHeaders);
            msHttpResponder.writeResponseData(res);
            msHttpResponder.closeResponse();
        }
    }
}
