/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver;

/** A WebSocket endpoint: told of the connection, each text or binary message, and the close. */
public interface MSWebSocket {
    String getSubProtocol();

    void onOpen(Connection connection);

    void onClose(int closeCode, String closeReason);

    void onMessage(String text);

    void onMessage(byte[] data);

    /** The open connection: sends a text or a binary frame to the peer. */
    interface Connection {
        void sendMessage(String text);

        void sendMessage(byte[] data);
    }
}
