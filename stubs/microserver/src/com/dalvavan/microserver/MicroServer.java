/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.http.HttpRequestBase;
import com.dalvavan.microserver.http.StatusLine;
import com.dalvavan.microserver.lwipdriver.IBearer;
import com.dalvavan.microserver.lwipdriver.IBearerListener;
import com.dalvavan.microserver.lwipdriver.LoopbackBearer;
import com.dalvavan.microserver.modulekit.MSHTTPModuleFactory;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;
import com.dalvavan.microserver.modules.MSHTTPProxyRequestInterceptor;
import com.dalvavan.microserver.modules.MSHTTPProxyResponseInterceptor;
import com.dalvavan.microserver.modules.MSHTTPProxyResponseInterceptor.BytePack;
import com.dalvavan.microserver.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server: HTTP/1.1 and WebSocket (RFC 6455) on 127.0.0.1, the port from the setting
 * microserver.port. Each request path goes to the factory registered for the longest path prefix
 * that it starts with; a request with an absolute URI (a proxy request) that no path matches is
 * forwarded to its host, through the registered request interceptors and then the response
 * interceptors. One request per connection (Connection: close). At start it also opens the
 * loopback bearer (the Bluetooth link's stand-in) on the port microserver.bearer.port.
 */
public class MicroServer implements IBearerListener {
    public static final String PORT_SETTING = "microserver.port";
    public static final int DEFAULT_PORT = 8765;
    private static final String TAG = "MicroServer";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final MicroServer INSTANCE = new MicroServer();

    private final Map<String, Object> routes = new ConcurrentHashMap<>();
    private final List<MSHTTPProxyRequestInterceptor> requestInterceptors = new CopyOnWriteArrayList<>();
    private final List<Class<? extends MSHTTPProxyResponseInterceptor>> responseInterceptors =
            new CopyOnWriteArrayList<>();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private volatile Context context;
    private ServerSocket serverSocket;
    private LoopbackBearer bearer;

    public static MicroServer getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void registerModule(String path, MSModuleFactory factory) {
        routes.put(path, factory);
    }

    public void registerModule(String path, MSHTTPModuleFactory factory) {
        routes.put(path, factory);
    }

    public void registerWebSocket(String path, MSWebSocketFactory factory) {
        routes.put(path, factory);
    }

    public void addRequestInterceptor(MSHTTPProxyRequestInterceptor interceptor) {
        requestInterceptors.add(interceptor);
    }

    /** A new instance of the class rewrites each proxied response, in the order added. */
    public void addResponseInterceptor(Class<? extends MSHTTPProxyResponseInterceptor> type) {
        responseInterceptors.add(type);
    }

    /** Listens on the setting's port (0: any free one); the context is the app's. */
    public synchronized void start(Context context) throws IOException {
        if (isRunning()) {
            return;
        }
        this.context = context.getApplicationContext();
        int port = Integer.parseInt(System.getProperty(PORT_SETTING, String.valueOf(DEFAULT_PORT)));
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        Thread acceptor = new Thread(() -> accept(socket), "MicroServer:" + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        bearer = new LoopbackBearer(Integer.parseInt(System.getProperty("microserver.bearer.port", "0")));
        bearer.subscribe(this);
        bearer.start();
        Logger.e(TAG, "listening on http://127.0.0.1:" + getPort() + "/, bearer on port " + bearer.getPort());
    }

    /** Closes the listening socket, the open connections and the bearer (main thread). */
    public synchronized void stop() {
        Utils.closeQuietly(serverSocket);
        serverSocket = null;
        for (Socket socket : connections) {
            Utils.closeQuietly(socket);
        }
        if (bearer != null) {
            bearer.stop();
            bearer = null;
        }
        Logger.e(TAG, "stopped");
    }

    public synchronized boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public synchronized LoopbackBearer getBearer() {
        return bearer;
    }

    /** The bearer's head unit has connected: let bytes through. */
    @Override
    public void onUpdate(String name, IBearer.State state) {
        Logger.e(TAG, "bearer " + name + ": " + state);
        if (state == IBearer.State.CONNECTED && bearer != null) {
            bearer.enable();
        }
    }

    @Override
    public void onError(String name, int type, String message) {
        Logger.b(TAG, "bearer " + name + " error " + type + ": " + message);
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread thread = new Thread(() -> serve(socket), "MicroServer-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length != 3) {
                simple(out, 400, "bad request line");
                return;
            }
            List<Header> headers = new ArrayList<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.add(new BasicHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
                }
            }
            Header[] headerArray = headers.toArray(new Header[0]);
            HttpRequestInfo info = new HttpRequestInfo(parts[0], parts[1], parts[2]);
            URI uri = URI.create(parts[1]);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            Object factory = route(path);
            String upgrade = first(headerArray, "Upgrade");
            if (factory instanceof MSWebSocketFactory && "websocket".equalsIgnoreCase(upgrade)) {
                webSocket(socket, in, out, headerArray, ((MSWebSocketFactory) factory).create(path));
                return;
            }
            byte[] body = readBody(in, headerArray);
            MSModuleDelegate module = factory instanceof MSHTTPModuleFactory ? ((MSHTTPModuleFactory) factory).create()
                    : factory instanceof MSModuleFactory ? ((MSModuleFactory) factory).create() : null;
            if (module != null) {
                MSHTTPResponder responder = new MSHTTPResponder(out);
                try {
                    module.dispatch(new MSHTTPRequest(info, headerArray, body), responder);
                } catch (RuntimeException e) {
                    Logger.a(TAG, e);
                    if (!responder.isStarted()) {
                        simple(out, 500, String.valueOf(e));
                    }
                }
                responder.closeResponse();
            } else if (uri.isAbsolute()) {
                proxy(out, new HttpRequestBase(parts[0], uri, headerArray, body));
            } else {
                simple(out, 404, "no module for " + path);
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.g(TAG, "connection ended", e);
        } finally {
            connections.remove(socket);
            Utils.closeQuietly(socket);
        }
    }

    private Object route(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    // ---- proxy

    private void proxy(OutputStream out, HttpRequestBase request) throws IOException {
        for (MSHTTPProxyRequestInterceptor interceptor : requestInterceptors) {
            request = interceptor.doIntercept(request);
            if (request == null) {
                simple(out, 403, "request dropped");
                return;
            }
        }
        HttpURLConnection upstream;
        int status;
        try {
            upstream = (HttpURLConnection) request.getURI().toURL().openConnection(Proxy.NO_PROXY);
            upstream.setInstanceFollowRedirects(false);
            upstream.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                if (!hopByHop(header.getName()) && !header.getName().equalsIgnoreCase("Host")
                        && !header.getName().equalsIgnoreCase("Content-Length")) {
                    upstream.addRequestProperty(header.getName(), header.getValue());
                }
            }
            if (request.getBody().length > 0) {
                upstream.setDoOutput(true);
                upstream.getOutputStream().write(request.getBody());
            }
            status = upstream.getResponseCode();
        } catch (IOException | RuntimeException e) {
            simple(out, 502, "upstream: " + e);
            return;
        }
        StatusLine statusLine = new StatusLine(status, upstream.getResponseMessage());
        List<Header> upstreamHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : upstream.getHeaderFields().entrySet()) {
            if (field.getKey() != null && !hopByHop(field.getKey())) {
                for (String value : field.getValue()) {
                    upstreamHeaders.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        Header[] headers = upstreamHeaders.toArray(new Header[0]);
        List<MSHTTPProxyResponseInterceptor> active = new ArrayList<>();
        for (Class<? extends MSHTTPProxyResponseInterceptor> type : responseInterceptors) {
            try {
                MSHTTPProxyResponseInterceptor interceptor = type.getDeclaredConstructor().newInstance();
                if (interceptor.start(request, statusLine, headers)) {
                    active.add(interceptor);
                }
            } catch (ReflectiveOperationException e) {
                Logger.a(TAG, e);
            }
        }
        for (MSHTTPProxyResponseInterceptor interceptor : active) {
            statusLine = interceptor.doIntercept(statusLine);
            headers = interceptor.doIntercept(headers);
        }
        // the body, chunk by chunk: each but the last through doIntercept, the last through end
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = status >= 400 ? upstream.getErrorStream() : upstream.getInputStream();
        BytePack pending = null;
        if (in != null) {
            byte[] chunk = new byte[8192];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                if (pending != null) {
                    for (MSHTTPProxyResponseInterceptor interceptor : active) {
                        pending = interceptor.doIntercept(pending);
                    }
                    body.write(pending.buffer, pending.offset, pending.length);
                }
                pending = new BytePack(java.util.Arrays.copyOf(chunk, n), 0, n);
            }
            in.close();
        }
        if (pending == null) {
            pending = new BytePack(new byte[0], 0, 0);
        }
        for (MSHTTPProxyResponseInterceptor interceptor : active) {
            pending = interceptor.end(pending);
        }
        body.write(pending.buffer, pending.offset, pending.length);
        StringBuilder head = new StringBuilder(statusLine.toString()).append("\r\n");
        boolean hasLength = false;
        for (Header header : headers) {
            hasLength |= header.getName().equalsIgnoreCase("Content-Length");
            head.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (!hasLength) {
            head.append("Content-Length: ").append(body.size()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(request.getMethod())) {
            body.writeTo(out);
        }
        out.flush();
    }

    private static boolean hopByHop(String name) {
        return name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Keep-Alive")
                || name.equalsIgnoreCase("Proxy-Connection") || name.equalsIgnoreCase("Transfer-Encoding")
                || name.equalsIgnoreCase("Upgrade");
    }

    // ---- WebSocket

    private void webSocket(Socket socket, InputStream in, OutputStream out, Header[] headers, MSWebSocket endpoint)
            throws IOException {
        String key = first(headers, "Sec-WebSocket-Key");
        if (key == null || endpoint == null) {
            simple(out, 400, "not a WebSocket handshake");
            return;
        }
        String accept;
        try {
            accept = Base64.encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)), Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String head = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n";
        String protocol = endpoint.getSubProtocol();
        if (protocol != null && !protocol.isEmpty()) {
            head += "Sec-WebSocket-Protocol: " + protocol + "\r\n";
        }
        out.write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Frames frames = new Frames(out);
        endpoint.onOpen(frames);
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageType = 0;
        int closeCode = 1006;
        String closeReason = "connection lost";
        try {
            while (true) {
                int b0 = data.readUnsignedByte();
                int b1 = data.readUnsignedByte();
                int opcode = b0 & 0x0F;
                long length = b1 & 0x7F;
                if (length == 126) {
                    length = data.readUnsignedShort();
                } else if (length == 127) {
                    length = data.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    data.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 8) {
                    closeCode = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
                    closeReason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                    frames.send(8, java.util.Arrays.copyOf(payload, Math.min(2, payload.length)));
                    break;
                } else if (opcode == 9) {
                    frames.send(10, payload);
                } else if (opcode == 1 || opcode == 2 || opcode == 0) {
                    if (opcode != 0) {
                        messageType = opcode;
                        message.reset();
                    }
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        try {
                            if (messageType == 1) {
                                endpoint.onMessage(new String(message.toByteArray(), StandardCharsets.UTF_8));
                            } else {
                                endpoint.onMessage(message.toByteArray());
                            }
                        } catch (RuntimeException e) {
                            Logger.a(TAG, e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, "WebSocket ended: " + e);
        } finally {
            frames.closed = true;
            endpoint.onClose(closeCode, closeReason);
        }
    }

    /** The server side of an open WebSocket: unmasked frames. */
    private static final class Frames implements MSWebSocket.Connection {
        private final OutputStream out;
        private volatile boolean closed;

        Frames(OutputStream out) {
            this.out = out;
        }

        @Override
        public void sendMessage(String text) {
            send(1, text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(byte[] data) {
            send(2, data);
        }

        synchronized void send(int opcode, byte[] payload) {
            if (closed) {
                return;
            }
            try {
                out.write(0x80 | opcode);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xFF);
                } else {
                    out.write(127);
                    for (int shift = 56; shift >= 0; shift -= 8) {
                        out.write((int) ((long) payload.length >> shift) & 0xFF);
                    }
                }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                closed = true;
                Logger.g(TAG, "WebSocket send failed", e);
            }
        }
    }

    // ---- helpers

    private static String first(Header[] headers, String name) {
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    private static byte[] readBody(InputStream in, Header[] headers) throws IOException {
        String length = first(headers, "Content-Length");
        if (length == null) {
            return new byte[0];
        }
        byte[] body = new byte[Integer.parseInt(length.trim())];
        new DataInputStream(in).readFully(body);
        return body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            if (b == '\n') {
                String text = line.toString("ISO-8859-1");
                return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            }
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void simple(OutputStream out, int status, String message) throws IOException {
        byte[] body = (message + "\n").getBytes(StandardCharsets.UTF_8);
        MSHTTPResponder responder = new MSHTTPResponder(out);
        responder.startResponse(status, new Header[]{
                new BasicHeader("Content-Type", "text/plain; charset=utf-8"),
                new BasicHeader("Content-Length", String.valueOf(body.length)),
                new BasicHeader("Connection", "close")});
        responder.writeResponseData(body);
        out.flush();
    }

    /** The framework's log, with its own one-letter levels. */
    public static class Logger {
        public static void a(String tag, Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }

        public static void b(String tag, String message) {
            Log.w(tag, message);
        }

        public static void d(String tag, String message) {
            Log.d(tag, message);
        }

        public static void e(String tag, String message) {
            Log.i(tag, message);
        }

        public static void g(String tag, String message, Throwable t) {
            Log.w(tag, message, t);
        }
    }
}
