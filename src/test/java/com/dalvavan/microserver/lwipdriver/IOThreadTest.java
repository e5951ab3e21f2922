/*
 * Robolectric tests of the bearer's IO threads. A loopback bearer stands in for the driver, and a
 * plain socket plays the head unit. Bytes that the head unit writes come back to it while the
 * bearer is enabled, and are held while it is disabled. The listener reports bearer states, which
 * the threads post to the main looper, so await must idle that looper. The tests cover passing
 * bytes, holding them, stop and peer-close, a race between enable and the writer's wait, and the
 * rule that stop runs only on the main thread.
 */
package com.dalvavan.microserver.lwipdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** IOThread between the head unit's socket (a loopback bearer) and the driver (a loopback queue). */
@RunWith(RobolectricTestRunner.class)
public class IOThreadTest {
    /**
     * Collects every state name and one "error" per failure, in arrival order; the first test
     * expects LISTENING at the head.
     */
    private final List<String> reports = new ArrayList<>();
    private LoopbackBearer bearer;

    @Before
    public void listen() {
        bearer = new LoopbackBearer(0);
        bearer.subscribe(new IBearerListener() {
            @Override
            public void onUpdate(String name, IBearer.State state) {
                reports.add(state.name());
            }

            @Override
            public void onError(String name, int type, String message) {
                reports.add("error");
            }
        });
        bearer.start();
    }

    /** Runs the main looper until the report comes (the threads post their states there). */
    private void await(String report) throws InterruptedException {
        // Polls up to 100 times at 20 ms each, about two seconds in all, and idles the main looper
        // on every pass so that posted reports get delivered.
        for (int i = 0; i < 100 && !reports.contains(report); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reports + " lacks " + report, reports.contains(report));
    }

    private static String read(InputStream in, int n) throws Exception {
        byte[] bytes = in.readNBytes(n);
        return new String(bytes, "US-ASCII");
    }

    @Test
    public void bytesPassBothWaysWhileEnabledUntilClosed() throws Exception {
        Socket headUnit = new Socket("127.0.0.1", bearer.getPort());
        await("CONNECTED");
        // LISTENING must have been reported before CONNECTED.
        assertEquals("LISTENING", reports.get(0));
        bearer.enable();
        headUnit.getOutputStream().write("ping".getBytes("US-ASCII"));
        assertEquals("ping", read(headUnit.getInputStream(), 4));

        bearer.disable();
        // A short timeout: if no byte arrives within 300 ms, the disabled bearer is taken to have
        // held the bytes back.
        headUnit.setSoTimeout(300);
        headUnit.getOutputStream().write("lost".getBytes("US-ASCII"));
        try {
            headUnit.getInputStream().read();
            throw new AssertionError("a disabled bearer passed bytes on");
        } catch (SocketTimeoutException expected) {
        }

        bearer.stop();
        await("DISCONNECTED");
        // After stop the link is closed, so read returns -1 for end of stream instead of timing
        // out.
        headUnit.setSoTimeout(2000);
        assertEquals(-1, headUnit.getInputStream().read());
        assertTrue(!reports.contains("error"));
    }

    @Test
    public void anEnableJustBeforeTheWriterWaitsIsNotLost() throws Exception {
        Socket headUnit = new Socket("127.0.0.1", bearer.getPort());
        headUnit.setSoTimeout(2000);
        await("CONNECTED");
        bearer.enable();
        headUnit.getOutputStream().write("ping".getBytes("US-ASCII"));
        assertEquals("ping", read(headUnit.getInputStream(), 4));

        // Finds the writer thread by its name, which is "IOW:" followed by the bearer's string
        // form.
        Thread writer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("IOW:" + bearer)).findFirst().get();
        // Holding the writer's own monitor keeps the writer BLOCKED once disable sends it to wait.
        // The enable call therefore lands before the writer can start waiting, and the pong must
        // still pass, which shows that this enable is not lost.
        synchronized (writer) {
            bearer.disable();
            for (int i = 0; i < 100 && writer.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(20);
            }
            bearer.enable();
        }
        headUnit.getOutputStream().write("pong".getBytes("US-ASCII"));
        assertEquals("pong", read(headUnit.getInputStream(), 4));
        bearer.stop();
    }

    @Test
    public void theHeadUnitLeavingEndsTheLink() throws Exception {
        // The head unit connects and closes at once, and the bearer must see this and report
        // DISCONNECTED without being stopped.
        new Socket("127.0.0.1", bearer.getPort()).close();
        await("DISCONNECTED");
        bearer.stop();
    }

    @Test
    public void closingOffTheMainThreadIsRefused() throws Exception {
        // A one-element array lets the lambda hand the exception back to the test thread.
        RuntimeException[] thrown = new RuntimeException[1];
        Thread other = new Thread(() -> {
            try {
                bearer.stop();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        other.start();
        other.join();
        // Stop on the test thread, which is Robolectric's main thread, closes the bearer that the
        // other thread was refused.
        bearer.stop();
        assertEquals("Invalid thread", thrown[0].getMessage());
    }
}
