/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modules;

import com.dalvavan.microserver.http.HttpRequestBase;

/** Sees (and may replace) each request before the proxy forwards it; null drops the request. */
public interface MSHTTPProxyRequestInterceptor {
    HttpRequestBase doIntercept(HttpRequestBase request);
}
