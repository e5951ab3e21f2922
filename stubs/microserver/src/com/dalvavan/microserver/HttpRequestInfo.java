/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver;

/** The request line: method, request target (as sent: a path or an absolute URI) and version. */
public final class HttpRequestInfo {
    private final String method;
    private final String requestUri;
    private final String version;

    public HttpRequestInfo(String method, String requestUri, String version) {
        this.method = method;
        this.requestUri = requestUri;
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestUri() {
        return requestUri;
    }

    @Override
    public String toString() {
        return method + " " + requestUri + " " + version;
    }
}
