/*
 * Closeable byte source with single-byte and buffered read methods.
 */
package ru.garrimex.io;

import java.io.IOException;

public interface ByteReader extends ResourceHandle {
    int read() throws IOException;
    int read(byte[] bytes, int off, int len);
}
