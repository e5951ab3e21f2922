/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modulekit;

import com.dalvavan.microserver.http.Header;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a module's answer to the connection: the status line and headers, the body as given, and
 * the close (which ends the connection, so a body without Content-Length ends there).
 */
public class MSHTTPResponder {
    private final OutputStream out;
    private boolean started;
    private boolean closed;

    public MSHTTPResponder(OutputStream out) {
        this.out = out;
    }

    public void startResponse(int status, Header[] headers) {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ')
                .append(reason(status)).append("\r\n");
        for (Header header : headers) {
            head.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
        }
        write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        started = true;
    }

    public void writeResponseData(byte[] data) {
        write(data);
    }

    public void closeResponse() {
        closed = true;
        try {
            out.flush();
            out.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isClosed() {
        return closed;
    }

    private void write(byte[] data) {
        try {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("the connection is closed", e);
        }
    }

    public static String reason(int status) {
        switch (status) {
            case 101: return "Switching Protocols";
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 405: return "Method Not Allowed";
            default: return "Status";
        }
    }
}
