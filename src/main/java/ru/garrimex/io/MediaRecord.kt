/*
 * Holds one track: id, title, artist, size and uri.
 */
package ru.garrimex.io

data class MediaRecord(val id: Long, val title: String, val artist: String, val size: Long, val uri: DecodedUri)
