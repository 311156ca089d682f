/*
 * Dropbox item name, lowercase path and size in bytes, or -1 for non-files.
 */
package ru.garrimex.dropbox

data class DropboxEntry(val name: String, val path: String, val size: Long)
