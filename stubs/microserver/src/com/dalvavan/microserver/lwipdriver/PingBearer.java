/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.lwipdriver;

/**
 * The bearer that keeps a link alive with pings: here a loopback bearer, whose shutdown IOThread
 * wraps in the driver's startPing / stopPing.
 */
public class PingBearer extends LoopbackBearer {
    public PingBearer(int port) {
        super(port);
    }
}
