/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.http;

import java.net.URI;

/** A request that the proxy forwards: method, absolute URI, headers and body. */
public class HttpRequestBase {
    private final String method;
    private final URI uri;
    private final Header[] headers;
    private final byte[] body;

    public HttpRequestBase(String method, URI uri, Header[] headers, byte[] body) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public URI getURI() {
        return uri;
    }

    public Header[] getAllHeaders() {
        return headers;
    }

    /** The first header of the name (in any case), or null. */
    public Header getFirstHeader(String name) {
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public byte[] getBody() {
        return body;
    }
}
