/*
 * Lists a folder's hidden children whose names contain "songs.db", returning an empty list when
 * the listing is null.
 */
package ru.garrimex.guitarsongs.db

import ru.garrimex.io.FileEntry

object SongsDbFinder {
    fun findSongsDbFiles(folder: FileEntry): List<FileEntry> {
        val children = folder.listChildren() ?: return emptyList()
        return children.filter { it.isHidden && it.name.contains("songs.db") }
    }
}
