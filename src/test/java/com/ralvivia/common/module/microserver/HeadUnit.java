/*
 * Stands in for a car's head unit in the microserver tests. It fires Bluetooth device broadcasts
 * into the Robolectric application, sends direct or proxied HTTP requests over loopback, and opens
 * WebSockets whose incoming messages are queued for the test thread to poll. Every address is
 * built from the port of the MicroServer singleton at the moment of the call, so a connect
 * broadcast must have started the server before request or webSocket is used. Each HTTP response
 * is read completely into an Answer before it is returned.
 */
package com.ralvivia.common.module.microserver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dalvavan.microserver.MicroServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

/** The tests' head unit: Bluetooth broadcasts, HTTP requests and WebSockets to the microserver. */
final class HeadUnit {
    /**
     * Only static helpers; never instantiated.
     */
    private HeadUnit() {
    }

    /** A Bluetooth device broadcast (ACL connected, disconnected, ...) from a device of that name. */
    static void bluetooth(String action, String name) {
        // Uses one fixed hardware address, so tests tell devices apart only by the name set on the
        // Robolectric shadow just before the broadcast goes out.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /**
     * Base for direct requests. The port is read on every call rather than cached, because each
     * test may start the server afresh.
     */
    static String base() {
        return "http://127.0.0.1:" + MicroServer.getInstance().getPort();
    }

    /**
     * Snapshot of one response: the status code, the header map exactly as HttpURLConnection
     * returns it, and the whole body, which is an empty array when there was none.
     */
    static final class Answer {
        int status;
        Map<String, List<String>> headers;
        byte[] body;

        /**
         * Returns only the first value of a header that was sent more than once, and null when the
         * header is absent.
         */
        String header(String name) {
            return headers.containsKey(name) ? headers.get(name).get(0) : null;
        }
    }

    /** A request to url; through the microserver as a proxy when proxied. */
    static Answer request(String method, String url, String body, boolean proxied, String... headers) throws Exception {
        // When proxied, the connection goes to the microserver's port and carries the full target
        // URL, so the server receives an absolute request and must forward it. Otherwise the
        // connection goes straight to the URL's own host.
        Proxy proxy = proxied ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
                MicroServer.getInstance().getPort())) : Proxy.NO_PROXY;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        connection.setRequestMethod(method);
        // The varargs are flattened name/value pairs, e.g. ("Accept-Encoding", "gzip") sets one
        // header. They must come in pairs, or reading headers[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        // A null body sends no output at all. An empty string still enables output and writes zero
        // bytes, which is how a request with an empty body is posted.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        Answer answer = new Answer();
        // getResponseCode completes the exchange, so it comes before the headers and the body are
        // read.
        answer.status = connection.getResponseCode();
        answer.headers = connection.getHeaderFields();
        // For statuses of 400 and above, getInputStream throws, so the error stream is read
        // instead. That stream can be null when there is no body, which leaves the body empty.
        InputStream in = answer.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        answer.body = bytes.toByteArray();
        return answer;
    }

    /** A WebSocket to the path; what comes in lands in received (a String or a ByteBuffer). */
    static WebSocket webSocket(String path, BlockingQueue<Object> received) {
        // join blocks until the handshake completes, so the returned socket is already open when
        // the test starts sending. A message split across several frames is queued piece by piece,
        // not joined.
        return HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + MicroServer.getInstance().getPort() + path),
                        new WebSocket.Listener() {
                            @Override
                            public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
                                received.add(data.toString());
                                // Delegating to the default listener requests the next message;
                                // without that, no further frames would be delivered.
                                return WebSocket.Listener.super.onText(socket, data, last);
                            }

                            @Override
                            public CompletionStage<?> onBinary(WebSocket socket, ByteBuffer data, boolean last) {
                                received.add(data);
                                return WebSocket.Listener.super.onBinary(socket, data, last);
                            }

                            @Override
                            public CompletionStage<?> onPong(WebSocket socket, ByteBuffer message) {
                                // A pong is queued as the literal "pong", so a test can poll for
                                // it like a text message.
                                received.add("pong");
                                return WebSocket.Listener.super.onPong(socket, message);
                            }
                        }).join();
    }

    /**
     * Unbounded and thread-safe, so listener callbacks on the HTTP client's threads can hand
     * messages to the test thread, which polls with a timeout.
     */
    static BlockingQueue<Object> queue() {
        return new LinkedBlockingQueue<>();
    }
}
