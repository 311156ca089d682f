package ru.garrimex.guitarsongs.screens.songtext.interactors

import ru.garrimex.io.FileEntry

/**
 * Orders entries by name, ignoring case.
 */
class NameOrderComparator : Comparator<FileEntry> {
    override fun compare(l: FileEntry, r: FileEntry): Int = l.name.compareTo(r.name, ignoreCase = true)
}
