/*
 * Response interceptor that gzips a body as it streams when the client accepts gzip and the
 * upstream response is JSON, not yet encoded, and at least 1024 bytes. start makes the decision
 * and opens a GZIPOutputStream over an in-memory buffer. The header pass drops Content-Length and
 * adds Content-Encoding gzip. Each body chunk is fed in and the compressed bytes produced so far
 * are drained; end writes the last chunk, adds the gzip trailer and returns the rest. The streams
 * live in fields, so an instance handles one response at a time.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.http.HttpRequestBase;
import com.dalvavan.microserver.http.StatusLine;
import com.dalvavan.microserver.modules.MSHTTPProxyResponseInterceptor;
import com.dalvavan.microserver.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class GzipReponseInterceptor implements MSHTTPProxyResponseInterceptor {

    /**
     * Holds compressed output until the next drain; each body chunk resets it after taking its
     * bytes.
     */
    private ByteArrayOutputStream buffer;
    private GZIPOutputStream gzipStream;

    @Override
    public StatusLine doIntercept(StatusLine statusLine) {
        return statusLine;
    }

    @Override
    public BytePack end(BytePack bytes) {
        try {
            gzipStream.write(bytes.buffer, bytes.offset, bytes.length);
            // finish flushes the remaining deflate data and writes the gzip trailer without
            // closing buffer, so toByteArray still works.
            gzipStream.finish();

            byte[] zipBytes = buffer.toByteArray();
            return new BytePack(zipBytes, 0, zipBytes.length);
        } catch (IOException e) {
            MicroServer.Logger.a("GzipResponseInterceptor", e);
            return bytes;
        } finally {
            Utils.closeQuietly(buffer);
            Utils.closeQuietly(gzipStream);
        }
    }

    @Override
    public boolean start(HttpRequestBase request, StatusLine statusLine, Header[] headers) {
        Header acceptEncodingHeader = request.getFirstHeader("Accept-Encoding");
        if (acceptEncodingHeader == null) {
            return false;
        }
        String acceptEncoding = acceptEncodingHeader.getValue();
        // A plain substring test: a value such as "gzip, deflate" or "*" passes.
        if (acceptEncoding.indexOf("*") < 0 && acceptEncoding.indexOf("gzip") < 0) {
            return false;
        }
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase("Content-Encoding")) {
                return false;
            }
            // A response with no Content-Type or Content-Length header is not rejected by these
            // checks.
            if (header.getName().equalsIgnoreCase("Content-Type")) {
                if (!header.getValue().startsWith("application/json")) {
                    return false;
                }
            }
            if (header.getName().equalsIgnoreCase("Content-Length")) {
                // A length of 800 skips compression; a non-numeric value makes parseInt throw
                // NumberFormatException out of start.
                if (Integer.parseInt(header.getValue()) < 1024) {
                    return false;
                }
            }
            if (header.getName().equalsIgnoreCase("Transfer-Encoding")) {
                return false;
            }
        }
        buffer = new ByteArrayOutputStream();
        try {
            gzipStream = new GZIPOutputStream(buffer);
            return true;
        } catch (IOException e) {
            MicroServer.Logger.b("GzipResponseInterceptor", "IOException e:" + e.getMessage());
            return false;
        }

    }

    @Override
    public Header[] doIntercept(Header[] headers) {
        List<Header> list = new ArrayList<Header>(headers.length);
        // The upstream Content-Length is dropped: the compressed body has another size.
        for (Header header : headers) {
            if (!header.getName().equalsIgnoreCase("Content-Length")) {
                list.add(header);
            }
        }
        list.add(new BasicHeader("Content-Encoding", "gzip"));
        return list.toArray(new Header[list.size()]);
    }

    @Override
    public BytePack doIntercept(BytePack bytes) {
        try {
            gzipStream.write(bytes.buffer, bytes.offset, bytes.length);
            // The deflater may still hold data, so a chunk can return few bytes or only the gzip
            // header; end emits the rest.
            byte[] zipBytes = buffer.toByteArray();
            buffer.reset();
            return new BytePack(zipBytes, 0, zipBytes.length);
        } catch (IOException e) {
            MicroServer.Logger.a("GzipResponseInterceptor", e);
            return bytes;
        }
    }
}
