/*
 * FileEntry that can also destroy a given NamedItem.
 */
package ru.garrimex.io;

import ru.garrimex.guitarsongs.core.NamedItem;

public interface FileSink extends FileEntry {
    void destroy(NamedItem item);
}
