/*
 * Names a list's source: "pdf", the list key, or throws for Link.
 */
package ru.garrimex.guitarsongs.core.entities

/** Retrieving mechanism */

fun SongListKey.sourceName(type: SongSourceType): String = when (type) {
    SongSourceType.Pdf -> "pdf"
    SongSourceType.GuitarSongs -> this.key
    SongSourceType.Link -> error("Never happens")
}
