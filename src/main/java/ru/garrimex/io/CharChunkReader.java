/*
 * Reads characters into a slice of a char buffer and returns an int.
 */
package ru.garrimex.io;

public interface CharChunkReader {
    int read(char[] cbuf, int off, int len);
}
