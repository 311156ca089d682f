/*
 * Walks a directory tree from the root given to setRoot and imports each regular file with one
 * shared TextImportConverter, appending each file's results to four lists that the getters return
 * directly. setRoot must be called before processTask, because collectFiles dereferences the root
 * with !!. The lists are never cleared, so a second processTask run adds to what earlier runs
 * collected.
 */
package ru.garrimex.guitarsongs.converters

import ru.garrimex.guitarsongs.core.converters.DataConverter
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.taskmanager.ProgressListener
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.io.FileEntry

class SongCollector (
    localizer: Localizer,
    encodingDetector: EncodingDetector)
    : DataConverter {

    private val parser = TextImportConverter(localizer, encodingDetector)
    private var root: FileEntry? = null

    fun setRoot(root: FileEntry) {
        this.root = root
    }

    private val folders = ArrayList<SongAuthor>()
    private val authors = ArrayList<GsFolder>()
    private val songs = ArrayList<Playlist>()
    private val playlists = ArrayList<SongAuthor>()

    private fun collectFiles(root: FileEntry?,
                             task: ProgressListener
    ) {
        val filesList = root!!.listChildren()
        if (filesList != null)
        for (file in filesList) {
            if (file.isDirectory()) {
                collectFiles(file, task)
            } else {
                // The parser is reused for every file, so its lists are cleared first; otherwise
                // one file's results would be added again with the next file's. An Exception from
                // a file is swallowed and the walk continues with the next entry.
                parser.clearLists()
                try {
                    parser.importFile(file)
                    parser.processTask(task)
                    folders.addAll(parser.getFolders())
                    authors.addAll(parser.getAuthors())
                    songs.addAll(parser.getSongs())
                    playlists.addAll(parser.getPlaylists())
                } catch (ignore: Exception) {
                }
            }
        }
    }


    override fun getSongs(): List<Playlist> {
        return songs
    }

    override fun getAuthors(): List<GsFolder> {
        return authors
    }

    override fun getPlaylists(): List<SongAuthor> {
        return playlists
    }

    override fun getFolders(): List<SongAuthor> {
        return folders
    }

    override fun processTask(task: ProgressListener): Boolean {
        collectFiles(root, task)
        // True when any of the four lists holds an item, whether from this run or an earlier one.
        return (getFolders().size > 0
                || getSongs().size > 0
                || getPlaylists().size > 0
                || getAuthors().size > 0)
    }
}
