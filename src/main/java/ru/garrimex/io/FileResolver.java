/*
 * Maps FileNameParts to a path string, a name string or a ByteReader.
 */
package ru.garrimex.io;

public interface FileResolver {
    String resolvePath(FileNameParts parts);

    String resolveName(FileNameParts parts);

    ByteReader resolveFile(FileNameParts parts);
}
