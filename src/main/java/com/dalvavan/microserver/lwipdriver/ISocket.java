/*
 * Closeable socket that exposes its byte streams; its close() drops the checked IOException
 * declared by Closeable.
 */
package com.dalvavan.microserver.lwipdriver;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ISocket extends Closeable {
    @Override
    void close();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
