/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.utils;

import java.io.Closeable;
import java.io.IOException;

public final class Utils {
    private Utils() {
    }

    /** Closes, ignoring null and a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
