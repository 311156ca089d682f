/*
 * Node of a file tree that is also Named. It covers path and parent queries, metadata and
 * permission checks, child resolution, and listing through a Kotlin predicate. It also covers
 * creation and deletion, and opening a stream or a ByteReader or ByteWriter. delete declares
 * ErrorCodeException and openStream declares FileNotFoundException; the other methods declare no
 * checked exceptions.
 */
package ru.garrimex.io;

import java.io.FileNotFoundException;
import java.util.List;

import ru.garrimex.guitarsongs.core.entities.Named;
import ru.garrimex.guitarsongs.core.error.ErrorCodeException;

public interface FileEntry  extends Named {
    String getPath();

    String getParentPath();

    long getLastModified();

    long getSize();

    boolean canRead();

    boolean canWrite();

    boolean isDirectory();

    boolean isHidden();

    String getExtension();

    FileEntry resolveChild(String name);

    boolean exists();

    void delete() throws ErrorCodeException;

    boolean mkdirs();

    FileEntry getParentEntry();

    boolean isRoot();

    List<FileEntry> listFiles(kotlin.jvm.functions.Function1<? super FileEntry, Boolean> filter);

    List<FileEntry> listChildren();

    boolean isEmpty();

    void releasePermission();

    boolean create();

    boolean isReadOnly();

    boolean isSymlink();

    Object openStream() throws FileNotFoundException;

    ByteReader getRootEntry();

    ByteWriter openWriter(boolean append);
}
