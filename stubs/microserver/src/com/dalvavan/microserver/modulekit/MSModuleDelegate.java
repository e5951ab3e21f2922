/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modulekit;

/** An HTTP module: answers a request through the responder. */
public interface MSModuleDelegate {
    void dispatch(MSHTTPRequest request, MSHTTPResponder responder);
}
