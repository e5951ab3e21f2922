/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.lwipdriver;

/** Told of a bearer's state changes and errors. */
public interface IBearerListener {
    void onUpdate(String name, IBearer.State state);

    void onError(String name, int type, String message);
}
