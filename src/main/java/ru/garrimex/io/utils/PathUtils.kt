/*
 * Derives a name from a path string and maps a file's extension to a category tag, or to null when
 * no tag matches.
 */
package ru.garrimex.io.utils

import ru.garrimex.io.FileCategory
import ru.garrimex.io.FileUtils
import ru.garrimex.io.GsSource

fun getFileName(path: String?): String {
    if (path == null) return ""
    // Cuts at the first slash, so "a/b/c.txt" gives "b/c.txt". A path with no slash gives an empty
    // string.
    var index = path.indexOf('/')
    if (index < 0) return ""
    index += 1
    return path.substring(index)
}

fun getCategory(path: String?): String? {
    val extension = FileUtils.getExtension(path)
    if (extension == "bin") return "file/bin"
    if (extension == GsSource.V1.label || extension == GsSource.V2.label || extension == GsSource.V3.label) return "gs/backup"
    if (extension == FileCategory.Playlist.label) return "gs/playlist"
    if (extension == FileCategory.Fav.label) return "gs/fav"
    if (extension == FileCategory.Main.label) return "gs/sa"
    if (extension == FileCategory.My.label) return "gs/ma"
    return null
}
