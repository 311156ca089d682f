package ru.garrimex.guitarsongs.screens.songtext.interactors

import ru.garrimex.io.FileEntry

/**
 * Orders entries by name, ignoring case.
 */
class NameOrderComparator : Comparator<FileEntry> {
    override fun compare(lhs: FileEntry, rhs: FileEntry): Int = lhs.name.compareTo(rhs.name, ignoreCase = true)
}
