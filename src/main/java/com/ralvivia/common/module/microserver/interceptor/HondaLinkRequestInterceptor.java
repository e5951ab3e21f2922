/*
 * Logs each outgoing proxied request just before it is sent, then returns the same object without
 * changing it. doIntercept runs the header and body logger first and then the method and URI
 * logger.
 */
package com.ralvivia.common.module.microserver.interceptor;

import android.util.Log;

import com.ralvivia.common.utils.AppUtils;

import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.http.HttpRequestBase;
import com.dalvavan.microserver.modules.MSHTTPProxyRequestInterceptor;

import java.io.UnsupportedEncodingException;
import java.net.URI;

public class HondaLinkRequestInterceptor implements MSHTTPProxyRequestInterceptor {

    private static final String LOG_TAG = "HondaLinkReqIntrcptr";
    private static final String TIMESTAMP_PATH = "/timestamp";

    /**
     * Constructor
     */
    public HondaLinkRequestInterceptor(){

    }

    /**
     * Interface implementation, triggered when requests are about to be sent
     *
     * @param httpRequestBase Final request sent to remote server
     *
     * @return the request object
     */
    @Override
    public HttpRequestBase doIntercept(HttpRequestBase httpRequestBase) {

        Log.d(LOG_TAG, "doIntercept -- start");
        // A null request skips both loggers and null is handed back as is.
        if (httpRequestBase != null) {

            logHeadersAndBody(httpRequestBase);
            logRequestUri(httpRequestBase);
        }

        Log.d(LOG_TAG, "doIntercept -- end");
        return httpRequestBase;
    }

    //Enables log for Headers and Body
    private void logHeadersAndBody(HttpRequestBase request) {
        // The body is logged only inside this check, so a request whose getAllHeaders returns null
        // gets no body line either.
        if (request.getAllHeaders() != null) {
            for (Header header : request.getAllHeaders()) {
                Log.d(LOG_TAG, "Header Name: " + header.getName() + " Header Value: " + header.getValue());
            }

            if (request.getBody() != null) {
                String body = null;
                try {
                    // If UTF-8 decoding throws, the exception is reported and body stays null, so
                    // the log shows "Body: null".
                    body = new String(request.getBody(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AppUtils.logException(e);
                }
                Log.d(LOG_TAG, "Body: " + body);
            }
        }
    }

    private void logRequestUri(HttpRequestBase request) {

        String method = request.getMethod();
        URI uri = request.getURI();
        Log.d(LOG_TAG, "Method: " + method);
        Log.d(LOG_TAG, "Uri: " + uri);

        if (uri.isAbsolute())
            return;

        String path = uri.getPath();
        String query = uri.getQuery();
        Log.d(LOG_TAG, "Path: " + path);
        Log.d(LOG_TAG, "Query: " + query);

        // The match is a prefix test, so "/timestamp/abc" also counts as a timestamp request.
        if (path != null && path.startsWith(TIMESTAMP_PATH)) {
            // Timestamp requests are currently passed through unchanged
        }
    }
}
