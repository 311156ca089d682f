/*
 * Holds one artist: id, title, album and track counts, uri.
 */
package ru.garrimex.io

data class ArtistRecord(val id: Long, val title: String, val numberOfAlbums: Int, val numberOfTracks: Int, val uri: DecodedUri)
