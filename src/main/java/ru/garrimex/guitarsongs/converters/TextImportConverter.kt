/*
 * Imports songs, favorites and setlists from a text file by passing lines from a buffered reader
 * into the SongParser callbacks and collecting the resulting entities in four lists. A caller
 * first opens input through importFile or openStream, which set reader, and then calls
 * processTask, which runs parse and closes the reader afterwards. During parsing, hasNextLine
 * reads one line ahead into pendingLine and readLine hands it out, cleaning up BOM and NUL
 * characters on the way. The callbacks fill the lists as follows: favorites go to playlists,
 * setlist headers to authors, setlist entries to songs and parsed songs to folders.
 */
package ru.garrimex.guitarsongs.converters

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.converters.DataConverter
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.model.taskmanager.ProgressListener
import ru.garrimex.guitarsongs.core.parseGuid
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.io.ByteReader
import ru.garrimex.io.FileCategory
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileUtils
import ru.garrimex.io.openInputStream

@Suppress("unused")
open class TextImportConverter(
    protected val localizer: Localizer,
    private val encodingDetector: EncodingDetector
) : SongParser(), DataConverter {

    /**
     * Set by openStream and null until then. While it is null, hasNextLine reports no lines and
     * readLine fails on the !! operator.
     */
    protected var reader: BufferedReader? = null

    /**
     * Holds a line read ahead by hasNextLine until the next readLine call returns it.
     */
    private var pendingLine: String? = null
    /**
     * Counts the lines returned by readLine. Only the line returned while the count is zero is
     * checked for a byte order mark.
     */
    private var lineCount = 0
    private var task: ProgressListener? = null

    private val songs: MutableList<Playlist> = mutableListOf()
    private val authors: MutableList<GsFolder> = mutableListOf()
    private val playlists: MutableList<SongAuthor> = mutableListOf()
    private val folders: MutableList<SongAuthor> = mutableListOf()

    override fun getSongs(): List<Playlist> = songs
    override fun getAuthors(): List<GsFolder> = authors
    override fun getPlaylists(): List<SongAuthor> = playlists
    override fun getFolders(): List<SongAuthor> = folders

    /**
     * Returns true when any of the four lists holds at least one entry. The finally block closes
     * the reader even if parse throws.
     */
    override fun processTask(task: ProgressListener?): Boolean {
        this.task = task
        try {
            parse()
            return songs.isNotEmpty() || authors.isNotEmpty() ||
                    playlists.isNotEmpty() || folders.isNotEmpty()
        } finally {
            reader?.close()
        }
    }

    override fun onFavoriteFound(authorGuid: String, songGuid: String) {
        val p = SongAuthor().apply {
            setAuthorGuid(Guid(authorGuid))
            setSongGuid(Guid(songGuid))
        }
        playlists.add(p)
    }

    override fun onSetlistFound(folderId: String, folderName: String) {
        authors.add(GsFolder().apply {
            // folderId must be a decimal integer; otherwise toInt throws NumberFormatException.
            // The same holds for the ids and numbers in onSetlistEntry.
            id = folderId.toInt()
            name = folderName
        })
    }

    override fun onSetlistEntry(folderId: String, num: String, authorGuid: String, songGuid: String) {
        songs.add(Playlist().apply {
            setFolderId(folderId.toInt())
            setNum(num.toInt())
            setGuidAuthor(Guid(authorGuid))
            setGuidSong(Guid(songGuid))
        })
    }

    override fun onSongParsed(
        currentLang: String,
        isFavorite: Boolean,
        authorName: String,
        authorId: String?,
        songName: String,
        songId: String?,
        sbComments: StringBuilder,
        notes: StringBuilder,
        sbText: StringBuilder,
        sender: String,
        source: String,
        delay: Int,
        duration: Int,
        notation: SongLanguage
    ): Boolean {
        // Songs missing an author name, a song name or text are skipped, and false is returned to
        // report that nothing was added.
        if (authorName.isEmpty() || songName.isEmpty()) return false

        val songText = sbText.toString()
        if (songText.isEmpty()) return false

        val song = Song().apply {
            // A fresh Guid is used when songId is null or when parseGuid yields null.
            setGuid(songId?.parseGuid() ?: Guid())
            name = songName
            this.comments = sbComments.toString()
            sed.notes = notes.toString()
            this.text = songText
            this.sender = sender
            // Duration is derived from delay, which is kept within 20..500. For example, delay 10
            // gives 20, 800 gives 500, and 0 gives 130.
            this.duration = if (delay > 0) minOf(500, maxOf(delay, 20)) else 130
            this.delay = if (duration > 0) duration else 12
            isSystem = isFavorite
            this.notation = notation
        }

        val author = GsAuthor().apply {
            // No fallback Guid is created here, so the author's guid stays null when authorId is
            // null or cannot be parsed.
            guid = authorId?.parseGuid()
            name = authorName
            this.isSystem = isFavorite
        }

        val folder = SongAuthor().apply {
            setAuthorGuid(author.guid)
            setSongGuid(song.guid)
            setSong(song)
            setAuthor(author)
        }

        folders.add(folder)
        return true
    }

    override fun readLine(): String? {
        var line: String? = pendingLine
        if (line == null) {
            try {
                // This read happens only when hasNextLine has not already read a line ahead. An
                // IOException leaves line null, which callers treat as the end of input.
                line = reader!!.readLine()
            } catch (e: IOException) {
                // a read error is treated as the end of input
            }
        }

        if (lineCount == 0 && line != null && line.length > 3) {
            // strip the byte order mark from the first line
            if (line[0] == '\uFEFF') {
                line = line.substring(1)
            }
        } else if (line != null && line.contains('\u0000')) {
            line = line.replace("\u0000", "")
        }

        // Clearing pendingLine ensures that a read-ahead line is never returned twice.
        lineCount++
        pendingLine = null
        return line
    }

    override fun hasNextLine(): Boolean {
        // When the progress listener reports cancellation, parsing ends because hasNextLine says
        // there are no more lines.
        if (task?.isCanceled() == true) return false
        if (pendingLine != null) return true
        return try {
            pendingLine = reader?.readLine()
            pendingLine != null
        } catch (e: IOException) {
            false
        }
    }

    /**
     * processTask does not clear the lists, so results from several imports build up until this
     * method is called.
     */
    fun clearLists() {
        folders.clear()
        authors.clear()
        songs.clear()
        playlists.clear()
    }

    open fun importFile(file: FileEntry): Boolean {
        val ext = FileUtils.extensionOf(file)
        val supported = FileCategory.entries.map { it.label }
        // Only files whose extension matches a FileCategory label are imported.
        if (ext !in supported) return false

        var name = file.name
        val dot = name.lastIndexOf('.')
        // Only the last extension is cut off, so "a.b.txt" becomes the default song name "a.b".
        // The parent entry's name, or "Unknown", becomes the default author.
        if (dot >= 0) name = name.substring(0, dot)
        setSongName(name)

        val parent = file.parentEntry
        val parentName = parent?.name ?: "Unknown"
        setAuthor(parentName)

        // The encoding is detected only when the localizer setting equals "1"; otherwise UTF-8 is
        // assumed.
        val useAutoEncoding = "1" == localizer.autoEncodingSetting()
        val encoding = if (useAutoEncoding) encodingDetector.detectFileEncoding(file) else "UTF-8"

        return openStream(file.rootEntry, encoding)
    }

    /**
     * Returns false if the stream cannot be opened or the encoding name is unsupported, and in
     * that case reader keeps its previous value.
     */
    open fun openStream(stream: ByteReader, encoding: String): Boolean {
        return try {
            reader = BufferedReader(InputStreamReader(stream.openInputStream(), encoding))
            true
        } catch (e: Exception) {
            false
        }
    }
}
