/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modulekit;

import com.dalvavan.microserver.HttpRequestInfo;
import com.dalvavan.microserver.http.Header;

/** A request as a module gets it: the request line, the headers and the body (empty, never null). */
public final class MSHTTPRequest {
    private final HttpRequestInfo requestInfo;
    private final Header[] headers;
    private final byte[] body;

    public MSHTTPRequest(HttpRequestInfo requestInfo, Header[] headers, byte[] body) {
        this.requestInfo = requestInfo;
        this.headers = headers;
        this.body = body;
    }

    public HttpRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public byte[] getHttpBody() {
        return body;
    }
}
