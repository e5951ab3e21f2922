/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.lwipdriver;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the lwIP TCP/IP stack over SLIP (native code in the original): a loopback queue.
 * What tcpipSlipInput takes in, tcpipSlipOutput gives back out, in order.
 */
public final class LWIPDriver {
    /** Nothing to give out yet (EAGAIN). */
    public static final int EAGAIN = -11;
    /** The wait was interrupted (EINTR). */
    public static final int EINTR = -4;
    private static final LWIPDriver INSTANCE = new LWIPDriver();

    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private boolean pinging;

    public static LWIPDriver getInstance() {
        return INSTANCE;
    }

    /** Takes len bytes of buf from off into the stack; answers how many it took. */
    public synchronized int tcpipSlipInput(byte[] buf, int off, int len) {
        queue.write(buf, off, len);
        notifyAll();
        return len;
    }

    /** Gives up to buf.length bytes out of the stack, waiting up to timeoutMs for some. */
    public synchronized int tcpipSlipOutput(byte[] buf, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            for (long left = timeoutMs; queue.size() == 0 && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            return EINTR;
        }
        if (queue.size() == 0) {
            return EAGAIN;
        }
        byte[] all = queue.toByteArray();
        int n = Math.min(buf.length, all.length);
        System.arraycopy(all, 0, buf, 0, n);
        queue.reset();
        queue.write(all, n, all.length - n);
        return n;
    }

    public synchronized void startPing() {
        pinging = true;
        Log.d("LWIPDriver", "ping started");
    }

    public synchronized void stopPing() {
        pinging = false;
        Log.d("LWIPDriver", "ping stopped");
    }
}
