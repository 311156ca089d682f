/*
 * Describes one Drive file by its id, its display name and its size in bytes.
 */
package ru.garrimex.googlesdk

data class GoogleDriveEntry(
    val fileId: String,
    val name: String,
    val size: Long,
)
