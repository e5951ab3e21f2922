/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modules;

import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.http.HttpRequestBase;
import com.dalvavan.microserver.http.StatusLine;

/**
 * Rewrites a proxied response: start() once (false leaves this response alone), then the status
 * line, the headers, each body chunk but the last, and end() with the last one. A new instance
 * serves each response.
 */
public interface MSHTTPProxyResponseInterceptor {
    boolean start(HttpRequestBase request, StatusLine statusLine, Header[] headers);

    StatusLine doIntercept(StatusLine statusLine);

    Header[] doIntercept(Header[] headers);

    BytePack doIntercept(BytePack bytes);

    BytePack end(BytePack bytes);

    /** A chunk of a body: length bytes of buffer from offset. */
    class BytePack {
        public byte[] buffer;
        public int offset;
        public int length;

        public BytePack(byte[] buffer, int offset, int length) {
            this.buffer = buffer;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public String toString() {
            return "BytePack[offset=" + offset + ", length=" + length + "]";
        }
    }
}
