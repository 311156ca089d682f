package ru.garrimex.guitarsongs.converters

import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage

abstract class SongParser {
    protected abstract fun onFavoriteFound(authorGuid: String, songGuid: String)
    protected abstract fun onSetlistFound(setlistId: String, setlistName: String)
    protected abstract fun onSetlistEntry(setlistId: String, setlistNum: String, authorGuid: String, songGuid: String)
    /**
     * Returning true makes parse reset the per-song fields; false keeps them for the next song.
     * The StringBuilders belong to the parser and are cleared in place after a true return, so an
     * implementation must copy any text it keeps.
     */
    protected abstract fun onSongParsed(lang: String, sys: Boolean, author: String, authorGuid: String?, song: String, songGuid: String?,
                                        comments: StringBuilder, copyright: StringBuilder, lyrics: StringBuilder,
                                        sender: String, source: String, duration: Int, delay: Int, notation: SongLanguage) : Boolean
    /**
     * Every readLine() call is followed by !! and made only after hasNextLine() returned true, so
     * readLine must then return non-null or a NullPointerException follows.
     */
    protected abstract fun hasNextLine(): Boolean
    protected abstract fun readLine(): String?

    fun setAuthor(authorName: String) {
        author = authorName
    }

    fun setSongName(songName: String) {
        this.songName = songName
    }

    private fun parseFavorites() {
        var authorGuid: String? = null
        var songGuid: String? = null
        while (hasNextLine()) {
            // Trailing whitespace, including a carriage return, is stripped so the endsWith("\";")
            // checks and marker matches still hold.
            val line = readLine()!!.replace(Regex("\\s+$"), "")
            if (line.startsWith("authorguid=\"") && line.endsWith("\";")) {
                authorGuid = line.replace("authorguid=\"", "").replace("\";", "")
            } else if (line.startsWith("songguid=\"") && line.endsWith("\";")) {
                songGuid = line.replace("songguid=\"", "").replace("\";", "")
            } else if (line.startsWith("======%%FAVS_sep%%======")) {
                // Both guid lines must precede each separator, or the !! throws
                // NullPointerException; the pair is then reset for the next entry.
                onFavoriteFound(authorGuid!!, songGuid!!)
                authorGuid = null
                songGuid = null
            } else if (line.startsWith("======%%FAVS_end%%======")) {
                // The last entry has no separator after it, so it is emitted here only if
                // complete. If input ends before this marker, the loop just stops.
                if (authorGuid != null && songGuid != null) {
                    onFavoriteFound(authorGuid, songGuid)
                }
                return
            }
        }
    }

    private fun parseSetlists() {
        var setlistId: String? = null
        var setlistName: String? = null
        var setlistNum: String? = null
        var authorGuid: String? = null
        var songGuid: String? = null
        while (hasNextLine()) {
            val line = readLine()!!.replace(Regex("\\s+$"), "")
            if (line.startsWith("setlistId=\"") && line.endsWith("\";")) {
                setlistId = line.replace("setlistId=\"", "").replace("\";", "")
            } else if (line.startsWith("setlistName=\"") && line.endsWith("\";")) {
                setlistName = line.replace("setlistName=\"", "").replace("\";", "")
                // The setlist is announced as soon as its name is read, so its setlistId line must
                // come first.
                onSetlistFound(setlistId!!, setlistName)
            } else if (line.startsWith("setlistNum=\"") && line.endsWith("\";")) {
                setlistNum = line.replace("setlistNum=\"", "").replace("\";", "")
            } else if (line.startsWith("authorguid=\"") && line.endsWith("\";")) {
                authorGuid = line.replace("authorguid=\"", "").replace("\";", "")
            } else if (line.startsWith("songguid=\"") && line.endsWith("\";")) {
                songGuid = line.replace("songguid=\"", "").replace("\";", "")
            } else if (line.startsWith("======%%SETLISTS_sep%%======")) {
                // setlistId is not reset, so following entries belong to the last declared setlist
                // until another setlistId line appears.
                onSetlistEntry(setlistId!!, setlistNum!!, authorGuid!!, songGuid!!)
                setlistNum = null
                authorGuid = null
                songGuid = null
            } else if (line.startsWith("======%%SETLISTS_end%%======")) {
                if (setlistNum != null && authorGuid != null && songGuid != null) {
                    onSetlistEntry(setlistId!!, setlistNum, authorGuid, songGuid)
                }
                return
            }
        }
    }


    fun parse() :Boolean {
        val comments = StringBuilder()
        val copyright = StringBuilder()
        val notes = StringBuilder()

        var lang = ""
        var sys = false
        var sender = ""
        var source = ""
        var authorName = ""
        var songName = ""
        var notation = SongLanguage.EUnknown
        var duration = -1
        var delay = -1
        var authorGuid: String? = null
        var songGuid: String? = null
        // lang and sys are never reset, so they apply to every later song in the same input.
        while (hasNextLine()) {
            val line = readLine()!!.replace(Regex("\\s+$"), "")
            if (line.startsWith("======%%SETLISTS_start%%======")) {
                parseSetlists()
            } else if (line.startsWith("======%%FAVS_start%%======")) {
                parseFavorites()
            } else if (line.startsWith("author=\"") && line.endsWith("\";")) {
                // An author line closes the song gathered so far; on the first one usually nothing
                // has been gathered, and the callback's return value decides whether that empty
                // song counts.
                if (onSongParsed(
                        lang,
                        sys,
                        authorName,
                        authorGuid,
                        songName,
                        songGuid,
                        comments,
                        copyright,
                        notes,
                        sender,
                        source,
                        duration,
                        delay,
                        notation
                    )
                ) {
                    comments.clear()
                    copyright.clear()
                    notes.clear()
                    sender = ""
                    source = ""
                    // Unlike a song line, an author line also clears songName, since a new author
                    // begins.
                    songName = ""
                    authorGuid = null
                    songGuid = null
                    notation = SongLanguage.EUnknown
                    duration = -1
                    delay = -1
                }
                // The name is stored only after the flush, so the previous song is still reported
                // under its own author.
                authorName = line.replace("author=\"", "").replace("\";", "")
            } else if (line.startsWith("song=\"") && line.endsWith("\";")) {
                // A song line flushes the current song but keeps authorName, so consecutive song
                // lines share one author.
                if (onSongParsed(
                        lang,
                        sys,
                        authorName,
                        authorGuid,
                        songName,
                        songGuid,
                        comments,
                        copyright,
                        notes,
                        sender,
                        source,
                        duration,
                        delay,
                        notation
                    )
                ) {
                    comments.clear()
                    copyright.clear()
                    notes.clear()
                    sender = ""
                    source = ""
                    songGuid = null
                    notation = SongLanguage.EUnknown
                    duration = -1
                    delay = -1
                }
                songName = line.replace("song=\"", "").replace("\";", "")
            } else if (line.startsWith("version=\"") && line.endsWith("\";")) {
                // skip
            } else if (line.startsWith("lang=\"") && line.endsWith("\";")) {
                lang = line.replace("lang=\"", "").replace("\";", "")
            } else if (line.startsWith("system=\"") && line.endsWith("\";")) {
                sys = line.replace("system=\"", "").replace("\";", "").toBoolean()
            } else if (line.startsWith("authorguid=\"") && line.endsWith("\";")) {
                authorGuid = line.replace("authorguid=\"", "").replace("\";", "")
            } else if (line.startsWith("songguid=\"") && line.endsWith("\";")) {
                songGuid = line.replace("songguid=\"", "").replace("\";", "")
            } else if (line.startsWith("sender=\"") && line.endsWith("\";")) {
                sender = line.replace("sender=\"", "").replace("\";", "")
            } else if (line.startsWith("notation=\"") && line.endsWith("\";")) {
                // Unlike duration and delay, a non-numeric notation is not caught; the
                // NumberFormatException leaves parse.
                notation = SongLanguage.fromCode(line.replace("notation=\"", "").replace("\";", "").toInt())
            } else if (line.startsWith("source=\"") && line.endsWith("\";")) {
                source = line.replace("source=\"", "").replace("\";", "")
            } else if (line.startsWith("midi=\"") && line.endsWith("\";")) {
                // skip
            }else if (line.startsWith("duration=\"") && line.endsWith("\";")) {
                try {
                    duration = line.replace("duration=\"", "").replace("\";", "").toInt()
                }
                catch (e: Exception)
                {
                    duration = 130
                }
            } else if (line.startsWith("delay=\"") && line.endsWith("\";")) {
                try {
                    delay = line.replace("delay=\"", "").replace("\";", "").toInt()
                }
                catch (e: Exception)
                {
                    delay = 12
                }
            } else if (line.startsWith("#") || line.startsWith("!")) {
                if (comments.isNotEmpty())
                    comments.append('\n')
                comments.append(line.substring(1))
            } else if (line.startsWith("©")) {
                if (copyright.isNotEmpty())
                    copyright.append('\n')
                copyright.append(line.substring(1))
            } else if (line.startsWith("DELAY#")) {
                try {
                    delay = line.replace("DELAY#", "").toInt()
                }
                catch (e: Exception)
                {
                    delay = 12
                }
            } else if (line.startsWith("PAUSE#")) {

            } else if (line.startsWith("MP3#")) {

            } else if (line.startsWith("YOUTUBE#")) {

            } else if (line.startsWith("LESSON#")) {

            } else {
                // Blank lines before the first text line are dropped; once notes has content,
                // every line is kept with a newline appended.
                if (line.isNotEmpty() || notes.isNotEmpty()) {
                    notes.append(line)
                    notes.append('\n')
                    // Past 32000 characters the loop stops and the remaining lines stay unread,
                    // but the text so far is still reported below.
                    if (notes.length > 32000) {
                        break
                    }
                }
            }
        }

        // The last song has no following author or song line, so it is flushed here; the
        // callback's result is ignored and parse always returns true.
        onSongParsed(
            lang,
            sys,
            if (notes.length > 10 && authorName.isEmpty()) author else authorName,
            authorGuid,
            if (notes.length > 10 && songName.isEmpty()) this.songName else songName,
            songGuid,
            comments,
            copyright,
            notes,
            sender,
            source,
            duration,
            delay,
            notation
        )
        return true
    }

    /**
     * Fallback names read only by the final flush in parse.
     */
    private var author: String = "Unknown"
    private var songName: String = "Unknown"

    companion object {
        const val BLOCK_SIZE = 8
    }
}
