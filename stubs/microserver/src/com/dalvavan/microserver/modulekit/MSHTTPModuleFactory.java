/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modulekit;

/** Makes the HTTP module that answers one request on the path it is registered for. */
public interface MSHTTPModuleFactory {
    MSModuleDelegate create();
}
