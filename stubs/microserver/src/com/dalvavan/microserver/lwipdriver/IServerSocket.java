/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.lwipdriver;

import java.io.Closeable;
import java.io.IOException;

/** Where a bearer waits for the head unit: accept() gives its connection. */
public interface IServerSocket extends Closeable {
    ISocket accept() throws IOException;
}
