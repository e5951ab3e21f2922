/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package webshoulder;

import android.util.Log;

import com.dalvavan.microserver.MSWebSocket;

/** Missing WebSocket module (stand-in): what it carries is unknown; it logs what comes in. */
public final class WebShoulderModule implements MSWebSocket {
    private static final WebShoulderModule INSTANCE = new WebShoulderModule();

    public static WebShoulderModule getInstance() {
        return INSTANCE;
    }

    @Override
    public String getSubProtocol() {
        return "";
    }

    @Override
    public void onOpen(Connection connection) {
        Log.d("WebShoulderModule", "open");
    }

    @Override
    public void onClose(int closeCode, String closeReason) {
        Log.d("WebShoulderModule", "closed " + closeCode);
    }

    @Override
    public void onMessage(String text) {
        Log.d("WebShoulderModule", "text: " + text);
    }

    @Override
    public void onMessage(byte[] data) {
        Log.d("WebShoulderModule", "binary: " + data.length + " bytes");
    }
}
