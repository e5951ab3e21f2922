/*
 * Accepts one connection on an IServerSocket and then bridges it to the lwip driver. This thread
 * reads socket bytes into tcpipSlipInput, while a WriteThread polls tcpipSlipOutput and writes the
 * result to the socket. Both threads share the paused flag, which starts true, so no data flows
 * until enable() is called. State changes and errors are posted to the bearer on the main looper.
 * close() must run on the main thread, and shutdown() releases resources only once, whichever
 * caller reaches it first.
 */
package com.dalvavan.microserver.lwipdriver;

import android.os.Handler;
import android.os.Looper;

import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOThread extends Thread {
    private IServerSocket serverSocket;
    private ISocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private final IBearer bearer;
    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because callers set it while both IO threads read it; while true, the write loop
     * waits and pumpInput drops what it reads.
     */
    private volatile boolean paused = true;
    private boolean closed = false;
    private WriteThread writeThread;
    /**
     * Guarded by this object's monitor, because both close() and the finally block of run() call
     * shutdown().
     */
    private boolean cleanupDone = false;

    private class WriteThread extends Thread {
        private boolean finished = false;

        WriteThread(String name) {
            super("IOW:" + name);
        }

        @Override
        public void run() {
            MicroServer.Logger.e("LWIP:WriteThread", "Write thread is running..., mBearer: " + bearer);
            // One 64 KiB buffer is reused for every poll, so each write must send it before the
            // next poll overwrites it.
            byte[] buffer = new byte[65536];
            try {
                while (!finished) {
                    // A disable() only takes effect at the next loop pass; paused is read under the
                    // lock that wakeUp() takes, so an enable() in between cannot be missed.
                    synchronized (this) {
                        if (paused) {
                            wait();
                        }
                    }
                    final LWIPDriver driver = LWIPDriver.getInstance();
                    // A positive result is the number of bytes to send, -11 means keep polling,
                    // and any other value ends the loop.
                    final int outputBytes = driver.tcpipSlipOutput(buffer, 500);
                    if (0 < outputBytes) {
                        MicroServer.Logger.e("LWIP:WriteThread", "Write " + outputBytes + " bytes");
                        outputStream.write(buffer, 0, outputBytes);
                    } else if (outputBytes == -11) {
                        // Not an error; keep polling
                    } else {
                        MicroServer.Logger.e("LWIP:WriteThread", "outputBytes are less than zero, breaking! err=" + outputBytes);
                        break;
                    }
                }
            } catch (IOException e) {
                MicroServer.Logger.g("LWIP:WriteThread", "Write thread is stopped.", e);
            } catch (InterruptedException e) {
                MicroServer.Logger.g("LWIP:WriteThread", "Write thread is stopped.", e);
            }
            // Posted on every exit from the loop, so the bearer can receive DISCONNECTED both from
            // here and from the end of IOThread.run().
            notifyState(IBearer.State.DISCONNECTED);
        }

        /**
         * Sets finished and wakes a wait() in the paused branch, then interrupts, so the loop
         * stops whether it is waiting or polling.
         */
        private synchronized void requestStop() {
            finished = true;
            notifyAll();
            interrupt();
        }

        /**
         * Holds the same monitor as the paused check, so a waiting loop wakes and rereads paused
         * after enable().
         */
        private synchronized void wakeUp() {
            notifyAll();
        }
    }

    public IOThread(IBearer bearer, IServerSocket serverSocket, String name) {
        super(name);
        this.bearer = bearer;
        this.serverSocket = serverSocket;
        this.name = name;
    }

    private boolean isMainThread() {
        return (Thread.currentThread() == this.handler.getLooper().getThread());
    }

    /**
     * Throws unless called on the main looper's thread. Setting closed first makes a later
     * IOException from accept or read count as a normal stop rather than an error.
     */
    public void close() {
        MicroServer.Logger.d("LWIP:IOThread", "close, name:" + name);

        if (!isMainThread()) {
            throw new RuntimeException("Invalid thread");
        }

        closed = true;
        Utils.closeQuietly(serverSocket);
        serverSocket = null;
        shutdown();
    }

    /**
     * Only sets the flag: the write loop sees it on its next pass, and pumpInput drops later
     * reads.
     */
    public void disable() {
        MicroServer.Logger.d("LWIP:IOThread", "disable, name:" + name);
        paused = true;
    }

    public void enable() {
        MicroServer.Logger.d("LWIP:IOThread", "enable, name:" + name);
        paused = false;
        if (writeThread != null) {
            writeThread.wakeUp();
        }
    }

    @Override
    public void run() {
        MicroServer.Logger.e("LWIP:IOThread", "start IO thread, name:" + name);

        try {
            MicroServer.Logger.e("LWIP:IOThread", "HS is waiting to be connected...");
            // Posted before the blocking accept, so the bearer knows it is waiting for a peer.
            notifyState(IBearer.State.LISTENING);
            socket = serverSocket.accept();
            // Runs before the write thread exists, so output the driver queued earlier is
            // discarded instead of being sent to the new peer.
            drainPendingOutput();
            MicroServer.Logger.e("LWIP:IOThread", "HS is connected by HU. " + serverSocket.toString());
            notifyState(IBearer.State.CONNECTED);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // Created only after the streams are set, because the write loop uses outputStream
            // without checking it.
            writeThread = new WriteThread(bearer.toString());
            writeThread.start();

            pumpInput();
        } catch (IOException ex) {
            // An IOException after close() is expected and is not reported to the bearer.
            if (!closed) {
                MicroServer.Logger.e("LWIP:IOThread", "IOException: " + ex.getMessage());
                notifyError(0, ex.getMessage());
            }
        } catch (Exception e) {
            MicroServer.Logger.a("LWIP:IOThread", e);
            notifyError(0, e.getMessage());
        } finally {
            // The write thread is stopped on every exit path, including a failed accept, when
            // writeThread is still null.
            if (writeThread != null) {
                writeThread.requestStop();
            }
            notifyState(IBearer.State.DISCONNECTED);
            shutdown();
        }
        MicroServer.Logger.e("LWIP:IOThread", "end IO thread, name:" + name);
    }

    private void drainPendingOutput() {
        final byte[] discard = new byte[8096];
        final LWIPDriver driver = LWIPDriver.getInstance();
        // Discard any output still queued in the driver.
        while (driver.tcpipSlipOutput(discard, 100) > 0) {
        }
    }

    private void pumpInput() throws IOException {
        final byte[] buffer = new byte[32768];
        final LWIPDriver driver = LWIPDriver.getInstance();

        while (!closed) {
            final int numBytes = inputStream.read(buffer);
            MicroServer.Logger.e("LWIP:IOThread", "Read " + numBytes + " bytes, name:" + name);

            // A negative count means end of stream, which ends pumping normally.
            if (numBytes < 0) {
                break;
            }

            // While disabled, the bytes read are dropped instead of being passed to lwip.
            if (paused) {
                continue;
            }

            // tcpipSlipInput returns how many bytes it consumed, so the loop feeds the rest. For
            // example, 1000 bytes read with returns of 600 and then 400 ends at offset 1000.
            int offset = 0;
            while (offset < numBytes) {
                int err = driver.tcpipSlipInput(buffer, offset, numBytes - offset);
                if (err < 0) {
                    // A negative result is thrown as an IOException, which run() reports to the
                    // bearer unless closed is set.
                    throw new IOException("Error tcpipSlipInput, err=" + err);
                }
                offset += err;
            }
        }
    }

    /**
     * Returns null after close().
     */
    IServerSocket getServerSocket() {
        return serverSocket;
    }

    /**
     * Posting makes the bearer callbacks run on the main thread, in the order they were posted.
     */
    private void notifyState(final IBearer.State state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bearer.onUpdate(name, state);
            }
        });
    }

    private void notifyError(final int type, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bearer.onError(name, type, message);
            }
        });
    }

    private void shutdown() {
        boolean shouldCleanup;
        synchronized (this) {
            if (cleanupDone) {
                shouldCleanup = false;
            } else {
                cleanupDone = true;
                shouldCleanup = true;
            }
        }

        if (!shouldCleanup) {
            return;
        }

        // For a ping bearer, ping is started before waiting for the IO thread, and its streams are
        // closed only afterwards. Other bearers close their streams first so that a blocked read
        // returns.
        boolean isPingBearer = bearer instanceof PingBearer;
        if (isPingBearer) {
            MicroServer.Logger.e("LWIP:IOThread", "startPing");
            LWIPDriver.getInstance().startPing();
        } else {
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(outputStream);
            Utils.closeQuietly(socket);
        }
        // When called from close(), this waits up to one second for the IO thread to finish. When
        // called from run() itself, joining would wait on its own thread, so it is skipped.
        if (Thread.currentThread() != this) {
            // Called from another thread: interrupt the IO thread and wait for it to end.
            try {
                this.interrupt();
                this.join(1000);
            } catch (InterruptedException e) {
            }
        }
        if (isPingBearer) {
            MicroServer.Logger.e("LWIP:IOThread", "stopPing");
            LWIPDriver.getInstance().stopPing();
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(outputStream);
            Utils.closeQuietly(socket);
        }

        if (writeThread != null) {
            // Stop the write thread and wait for it to end.
            try {
                // Waits up to one second. An interrupt of this wait is ignored, and cleanup
                // continues.
                writeThread.requestStop();
                writeThread.interrupt();
                writeThread.join(1000);
            } catch (InterruptedException e) {
            }
        }

        // Cleared last, after both threads have been asked to stop.
        socket = null;
        inputStream = null;
        outputStream = null;
    }
}
