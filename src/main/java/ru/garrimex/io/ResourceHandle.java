/*
 * Closeable whose close is redeclared without a checked IOException.
 */
package ru.garrimex.io;

public interface ResourceHandle extends java.io.Closeable {
    void close();
}
