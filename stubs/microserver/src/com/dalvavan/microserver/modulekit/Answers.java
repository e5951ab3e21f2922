/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modulekit;

import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;

import java.nio.charset.StandardCharsets;

/** A whole answer in one call, for the stand-in modules. */
public final class Answers {
    private Answers() {
    }

    public static void send(MSHTTPResponder responder, int status, String contentType, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        responder.startResponse(status, new Header[]{
                new BasicHeader("Connection", "close"),
                new BasicHeader("Cache-Control", "no-cache"),
                new BasicHeader("Content-Type", contentType),
                new BasicHeader("Content-Length", Integer.toString(data.length))});
        responder.writeResponseData(data);
        responder.closeResponse();
    }
}
