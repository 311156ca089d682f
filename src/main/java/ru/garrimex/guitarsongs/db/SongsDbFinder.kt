package ru.garrimex.guitarsongs.db

import ru.garrimex.io.FileEntry

/**
 * Hidden children whose name merely contains songs.db, so a journal file matches too; unlistable
 * folder gives an empty list.
 */
fun FileEntry.findSongsDbFiles(): List<FileEntry> {
    val children = listChildren() ?: return emptyList()
    return children.filter { it.isHidden && it.name.contains("songs.db") }
}
