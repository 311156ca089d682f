/*
 * Imports songs from one or more semicolon-separated paths into the song repository and returns
 * the total as an IntentBundle. call() walks the paths and passes each to importFile, which picks
 * a converter: SongCollector for a directory, HtmlSongConverter for an "html" extension,
 * TextImportConverter for anything else. The converter runs processTask with the progress listener
 * built in call(), and importBundle then writes its folders, song entries, playlists and favorites
 * through dao. The lookup map is shared by the folder and playlist steps of every file in one
 * task.
 */
package ru.garrimex.guitarsongs.taskmanager.tasks

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.converters.EncodingDetector
import ru.garrimex.guitarsongs.converters.HtmlSongConverter
import ru.garrimex.guitarsongs.converters.SongCollector
import ru.garrimex.guitarsongs.converters.TextImportConverter
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.converters.DataConverter
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.taskmanager.ProgressListener
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.DaoTask
import ru.garrimex.io.FileEntry
import ru.garrimex.io.extensionOf
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException

class ImportTask(scope: Scope, dao: SongRepository,
                 private val authorName: String?,
                 private val filepath: String,
                 private val limit: Int)
    : DaoTask(scope, dao), ru.garrimex.guitarsongs.core.model.taskmanager.tasks.ImportTask {

    /**
     * Passed to both dao.appendFolders and dao.appendPlaylists, so whatever the first call leaves
     * in it is visible to the second; one map lives for the whole task.
     */
    private val lookup = mutableMapOf<Int, Int>()

    /**
     * The detector is built on the first read of converter, so appConfig.osVersion is only read
     * once an import needs a converter.
     */
    private val converterLazy = lazy { EncodingDetector(appConfig.osVersion) }
    private val converter: EncodingDetector by converterLazy

    /**
     * Returns how many entries were saved. An entry with no song is skipped, as is one with no
     * author when authorName is null; when authorName is set, every song goes under that author,
     * created with the song's isSystem flag.
     */
    private fun importEntries(entries: List<SongAuthor>, progress: ProgressListener): Int {
        var recordsImported = 0
        for (item in entries) {
            val song = item.song ?: continue
            val tAuthor = item.getAuthor()
            val author = if (authorName != null) {
                dao.getOrCreateAuthorByName(authorName, song.isSystem)
            } else tAuthor?.let {
                dao.getOrCreateAuthorByName(it.name, tAuthor.isSystem)
            } ?: continue
            // A song without a guid gets a fresh one before it is saved.
            if (song.guid == null) song.setGuid(Guid())
            // The !! throws if the repository hands back an author whose guid is null.
            dao.saveSongAuthor(song, author.guid!!)
            if (!song.sed.isDefault) {
                dao.resetSed(song.sed)
            }
            // A limit of zero or below skips the playlist step; a positive limit is passed through
            // to addSongToPlaylist.
            if (limit > 0) {
                dao.addSongToPlaylist(song, limit, 0)
            }
            recordsImported++
            progress.onProgress(utils.localize(song.name))
        }
        return recordsImported
    }

    private fun importBundle(bundle: DataConverter, progress: ProgressListener): Int {
        // Folders are appended before any song is saved, and playlists and favorites only after
        // the entries loop ends.
        dao.appendFolders(lookup, bundle.authors)
        var songs = 0
        try {
            // An ErrorCodeException stops the loop at the failing entry; songs saved before it
            // stay in the repository, and playlists and favorites are still appended afterwards.
            songs += importEntries(bundle.folders, progress)
        } catch (e: ErrorCodeException) {
            // entry errors are ignored; the count then stays zero
        }
        dao.appendPlaylists(lookup, bundle.songs)
        dao.addFavorites(bundle.playlists)
        return songs
    }

    @Throws(IOException::class)
    private fun importFile(file: FileEntry, progress: ProgressListener): Int {
        // An unsupported encoding or a missing file makes this path count as 0 without failing the
        // task; any other IOException propagates out of call().
        val convert = try {
            if (file.isDirectory()) {
                val songCollector = SongCollector(utils, converter)
                songCollector.setRoot(file)
                songCollector
            } else {
                // Only an exact "html" value takes the HTML route; any other value goes to the
                // text converter.
                when (extensionOf(file)) {
                    "html" -> {
                        val htmlSongConverter = HtmlSongConverter(utils, converter)
                        htmlSongConverter.importFile(file)
                        htmlSongConverter
                    }
                    else -> TextImportConverter(utils, converter).also { it.importFile(file) }
                }
            }
        } catch (e: UnsupportedEncodingException) {
            return 0
        } catch (e: FileNotFoundException) {
            return 0
        }
        // A failed conversion or a cancel returns 0 before anything is written to the repository.
        if (!convert.processTask(progress)) return 0
        if (progress.isCanceled()) return 0
        return importBundle(convert, progress)
    }

    @Throws(IOException::class)
    override fun call(): IntentBundle {
        publishProgress(utils.startMessage())

        // Bridges converter callbacks to the task: cancellation reads the task's own cancelled
        // flag, and messages go to publishProgress.
        val progress = object : ProgressListener {
            override fun isCanceled(): Boolean {
                return isTaskCancelled()
            }

            override fun onProgress(message: String) {
                publishProgress(message)
            }

        }
        var count = 0
        // Trailing empty segments are dropped but inner ones are kept, e.g. "a;;b;" yields "a", ""
        // and "b".
        filepath.split(";").dropLastWhile { it.isEmpty() }.forEach {
            val file = appConfig.createRequest(it)
            // Checked before each path; if the database is missing, result code 25 is returned at
            // once, the count so far is lost, and songs already imported stay.
            if (!dao.getIsDataBaseCreated()) return buildResult(25)
            count += importFile(file, progress)
        }
        // Reached only when every path was processed without an early return.
        repository.isFtsTableStale = true

        // The Count key carries the sum over all paths.
        return buildResult(65535).apply { setInt(BundleKey.Count, count) }
    }
}
