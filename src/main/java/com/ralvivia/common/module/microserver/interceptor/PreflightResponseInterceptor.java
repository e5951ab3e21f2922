package com.ralvivia.common.module.microserver.interceptor;

import android.util.Log;

import com.ralvivia.common.utils.AppUtils;

import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.http.HttpRequestBase;
import com.dalvavan.microserver.http.StatusLine;
import com.dalvavan.microserver.modules.MSHTTPProxyResponseInterceptor;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PreflightResponseInterceptor implements MSHTTPProxyResponseInterceptor {

    /**
     * Helper to print out requests
     */
    private void logRequest(HttpRequestBase request) {
        if (request.getAllHeaders() != null) {
            // request header
            for (Header header : request.getAllHeaders()) {
                Log.d("PreflightInterceptor", "Header Name: " + header.getName() + " Header Value: " + header.getValue());
            }

            // request body
            if (request.getBody() != null) {
                String body = null;
                try {
                    body = new String(request.getBody(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AppUtils.logException(e);
                }
                Log.d("PreflightInterceptor", "Body: " + body);
            }
        }
    }

    private boolean isPreflight(HttpRequestBase request) {
        String method = request.getMethod();
        URI uri = request.getURI();
        Log.d("PreflightInterceptor", "Method: " + method);
        Log.d("PreflightInterceptor", "Uri: " + uri);
        if (uri.isAbsolute()) {
            //Do nothing
        } else {
            String path = uri.getPath();
            String query = uri.getQuery();
            Log.d("PreflightInterceptor", "Path: " + path);
            Log.d("PreflightInterceptor", "Query: " + query);
        }
        if (request.getMethod().equals("OPTIONS")) {
            return true;
        }
        return false;
    }

    /**
     * Interface implementation, triggered when requests are about to be sent
     *
     * @param request Final request sent to remote server
     * @param statusLine StatusLine object of the response
     * @param headers Headers of the response
     *
     * @return true if the request is a pre-flight (OPTIONS) request
     */
    @Override
    public boolean start(HttpRequestBase request, StatusLine statusLine, Header[] headers) {
        if (request != null) {
            logRequest(request);
            return isPreflight(request);
        }
        return false;
    }

    /**
     * This method is triggered when a response chunk is about to be sent to client
     *
     * @param bytePack Pack global sequence number and body chunk
     *
     * @return the same pack
     */
    @Override
    public BytePack doIntercept(BytePack bytePack) {
        if (bytePack != null) {
            Log.d("PreflightInterceptor", "doIntercept bytePack" + bytePack.toString());
        }
        return bytePack;
    }

    /**
     * Triggered with the last body chunk of the response
     *
     * @param bytePack Last body chunk and its global sequence information
     *
     * @return the same pack
     */
    @Override
    public BytePack end(BytePack bytePack) {
        if (bytePack != null ) {
            Log.d("PreflightInterceptor", "end bytePack" + bytePack.toString());
        }
        return bytePack;
    }

    /**
     * Interface implementation, triggered when response status and header are ready to be sent
     * to the client
     *
     * @param statusLine Response status
     *
     * @return the same StatusLine object
     */
    @Override
    public StatusLine doIntercept(StatusLine statusLine) {
        if ( statusLine != null) {
            Log.d("PreflightInterceptor", statusLine.toString());
        }
        return statusLine;
    }


    /**
     * Interface implementation, triggered when response status and headers are ready to be
     * sent to the client
     *
     * @param headers Response headers
     *
     * @return the headers with our CORS headers applied
     */
    @Override
    public Header[] doIntercept(Header[] headers) {
        List<Header> finalHeaderList = new ArrayList<Header>();
        if (headers != null) {
            Log.d("PreflightInterceptor", "headers");
        } else {
            headers = new Header[0];
        }

        // setup allow and credential headers
        boolean allowHeaders = false;
        for (Header h: headers) {
            Log.d("PreflightInterceptor", h.getName() + " " + h.getValue());
            if (h.getName().equalsIgnoreCase("Access-Control-Allow-Headers")) {
                finalHeaderList.add(h);
                allowHeaders = true;
            } else if (h.getName().equalsIgnoreCase("Access-Control-Max-Age") ||
                       h.getName().equalsIgnoreCase("Access-Control-Allow-Credentials")) {
                // do nothing, since we use our headers
            } else {
                finalHeaderList.add(h);
            }
        }

        if (!allowHeaders) {
            Header h = new BasicHeader("Access-Control-Allow-Headers", "Authorization");
            finalHeaderList.add(h);
        }

        // append header list with our CORS headers
        Header header = new BasicHeader("Access-Control-Max-Age", "86400");
        finalHeaderList.add(header);

        header = new BasicHeader("Access-Control-Allow-Credentials", "true");
        finalHeaderList.add(header);

        return finalHeaderList.toArray(new Header[finalHeaderList.size()]);
    }
}
