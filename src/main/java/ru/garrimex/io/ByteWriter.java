/*
 * Closeable byte sink with single-value and buffered write methods, each returning an int.
 */
package ru.garrimex.io;

import java.io.IOException;

public interface ByteWriter extends ResourceHandle {
    int write(int i) throws IOException;
    int write(byte[] bytes, int off, int len);
}
