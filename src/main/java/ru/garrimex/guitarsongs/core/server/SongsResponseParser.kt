/*
 * Streams a sync reply through JsonReader and hands each author, song, song-author connection,
 * comment, nickname and per-song URL list to its caller-supplied callback as soon as it is read.
 * The whole reply is never held as a tree. parse wraps the stream, parseRoot walks the top-level
 * keys and sends each section to a list parser, and each list parser loops over an array, builds
 * one entity per object and invokes the callback. Unknown keys at every level are skipped with
 * skipValue, so the reader stays aligned.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsComment
import ru.garrimex.guitarsongs.core.entities.GsNamedItem
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongUrl
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.error.WrappedException
import ru.garrimex.io.ResponseStream
import ru.garrimex.io.ResponseStreamReader
import ru.garrimex.io.json.JsonReader
import ru.garrimex.platform.TextCodec

// Callbacks and section parsers return 65535 to go on; any other value stops parsing and becomes the result code.
internal class SongsResponseParser(private val base64Coder: TextCodec, analytics: AnalyticsLogger) : BaseServerParser(analytics) {
    /**
     * Reads one author object into a GsAuthor marked as system. Fields absent from the object keep
     * whatever GsAuthor() sets, and flag keys count any nonzero integer as true.
     */
    @Throws(WrappedException::class)
    private fun parseSong(reader: JsonReader): GsAuthor {
        val author = GsAuthor()
        author.isSystem = true
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "g" -> author.guid = toId(reader.nextString())
                "an" -> author.name = base64Coder.normalize(reader.nextString())
                "a" -> author.isAbusive = reader.nextInt() != 0
                "d" -> author.isHidden = reader.nextInt() != 0
                "l" -> author.langId = reader.nextInt()
                "m" -> author.modified = reader.nextLong()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return author
    }

    /**
     * Calls authorParsed once per object in stream order. On a non-65535 result it returns at once
     * without reading the rest of the array or calling endArray, and every caller passes that
     * result straight up, so no further reads happen on this reader.
     */
    @Throws(WrappedException::class)
    private fun parseSongList(reader: JsonReader, authorParsed: Function1<GsAuthor?, Int>): Int {
        reader.beginArray()
        while (reader.hasNext()) {
            val songResult = authorParsed(parseSong(reader))
            if (songResult != 65535) return songResult
        }
        reader.endArray()
        return 65535
    }

    /**
     * Builds a GsComment per array object. The Guid and the order are kept outside the entity and
     * passed to commentParsed separately, with order 0 when "l" is absent.
     */
    @Throws(WrappedException::class)
    private fun parseCommentList(
        reader: JsonReader,
        commentParsed: Function3<Guid, Int, GsComment?, Int>
    ): Int {
        reader.beginArray()
        while (reader.hasNext()) {
            var cGuid: String? = null
            val comment = GsComment()
            var order = 0
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "u" -> comment.userName = base64Coder.normalize(reader.nextString())
                    "g" -> cGuid = reader.nextString()
                    "t" -> comment.text = base64Coder.normalize(reader.nextString())
                    "c" -> comment.created = (reader.nextLong())
                    "m" -> comment.modified = reader.nextLong()
                    "l" -> order = reader.nextInt()
                    "d" -> comment.isDeleted = reader.nextInt() != 0
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // The Guid is converted only after the whole object is read, so "g" may appear at any
            // position. An object without "g" leaves cGuid null, the !! throws a
            // NullPointerException, and parse reports that as 125.
            val res = commentParsed(toId(cGuid!!), order, comment)
            if (res != 65535) return res
        }
        reader.endArray()
        return 65535
    }

    /**
     * Unwraps the object under root key "a" and forwards its inner "a" array to parseSongList;
     * other keys inside the wrapper are skipped.
     */
    @Throws(WrappedException::class)
    private fun parseAuthorSection(reader: JsonReader, authorParsed: Function1<GsAuthor?, Int>): Int {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "a" -> {
                    val authorsResult = parseSongList(reader, authorParsed)
                    if (authorsResult != 65535) return authorsResult
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return 65535
    }

    /**
     * Reads SongAuthor links between an author Guid ("a") and a song Guid ("s"), with rating,
     * modified time and deleted flag. The order comes from "l", defaults to 0 and is passed to
     * connectionParsed beside the entity.
     */
    @Throws(WrappedException::class)
    private fun parseConnectionList(
        reader: JsonReader,
        connectionParsed: Function2<SongAuthor?, Int, Int>
    ): Int {
        reader.beginArray()
        while (reader.hasNext()) {
            val connection = SongAuthor()
            var order = 0
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "a" -> connection.setAuthorGuid(toId(reader.nextString()))
                    "s" -> connection.setSongGuid(toId(reader.nextString()))
                    "r" -> connection.setRating(reader.nextInt())
                    "m" -> connection.setModified(reader.nextLong())
                    "l" -> order = reader.nextInt()
                    "d" -> connection.setDeleted(reader.nextInt() != 0)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            val res = connectionParsed(connection, order)
            if (res != 65535) return res
        }
        reader.endArray()
        return 65535
    }

    /**
     * Handles the root "m" object, whose "s" array carries songs and whose "c" array carries
     * connections. The two are processed in whatever order they appear in the stream, so callbacks
     * get songs before connections only if the reply lists them that way.
     */
    @Throws(WrappedException::class)
    private fun parseSections(
        reader: JsonReader,
        songParsed: Function2<Song?, Int, Int>,
        connectionParsed: Function2<SongAuthor?, Int, Int>
    ): Int {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "s" -> {
                    val songResult = parseSongEntries(reader, songParsed)
                    if (songResult != 65535) return songResult
                }

                "c" -> {
                    val connectionsResult = parseConnectionList(reader, connectionParsed)
                    if (connectionsResult != 65535) return connectionsResult
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return 65535
    }

    /**
     * Reads one nickname entry. Unlike the other flag fields here, "d" becomes true only for
     * values above zero, so -1 gives false and 1 gives true.
     */
    @Throws(WrappedException::class)
    private fun parseNickname(reader: JsonReader): GsNamedItem {
        val nick = GsNamedItem()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "g" -> nick.guid = toId(reader.nextString())
                "n" -> nick.name = base64Coder.normalize(reader.nextString())
                "d" -> nick.isFlagged = reader.nextInt() > 0
                "m" -> nick.time = reader.nextLong()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return nick
    }

    /**
     * Runs the same stop-on-first-non-65535 loop as parseSongList, feeding nicknameParsed.
     */
    @Throws(WrappedException::class)
    private fun parseNicknameList(reader: JsonReader, nicknameParsed: Function1<GsNamedItem?, Int>): Int {
        reader.beginArray()
        while (reader.hasNext()) {
            val nicknameResult = nicknameParsed(parseNickname(reader))
            if (nicknameResult != 65535) return nicknameResult
        }
        reader.endArray()
        return 65535
    }

    /**
     * Builds a system Song per array object. Text fields pass through base64Coder.normalize, and
     * "i" is mapped by SongLanguage.fromCode. The order from "l" (0 when missing) goes to
     * songParsed next to the entity rather than being stored on it.
     */
    @Throws(WrappedException::class)
    private fun parseSongEntries(reader: JsonReader, songParsed: Function2<Song?, Int, Int>): Int {
        reader.beginArray()
        while (reader.hasNext()) {
            val entry = Song()
            entry.isSystem = true
            var order = 0
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "u" -> entry.sender = base64Coder.normalize(reader.nextString())
                    "t" -> entry.text = base64Coder.normalize(reader.nextString())
                    "m" -> entry.modified = reader.nextLong()
                    "g" -> entry.setGuid(toId(reader.nextString()))
                    "sn" -> entry.name = base64Coder.normalize(reader.nextString())
                    "l" -> order = reader.nextInt()
                    "q" -> entry.qualityMarker = reader.nextInt()
                    "a" -> entry.isAbusive = reader.nextInt() != 0
                    "i" -> entry.notation = SongLanguage.fromCode(reader.nextInt())
                    "h" -> entry.isHidden = reader.nextInt() != 0
                    "dr" -> entry.duration = reader.nextInt()
                    "de" -> entry.delay = reader.nextInt()
                    "ds" -> entry.comments = base64Coder.normalize(reader.nextString())
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            val res = songParsed(entry, order)
            if (res != 65535) return res
        }
        reader.endArray()
        return 65535
    }

    /**
     * Reads one URL record (deleted flag, numeric id, modified time, title and URL) into a
     * SongUrl.
     */
    @Throws(WrappedException::class)
    private fun parseUser(reader: JsonReader): SongUrl {
        val unit = SongUrl()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "d" -> unit.isDeleted = reader.nextInt() != 0
                "id" -> unit.id = reader.nextInt()
                "m" -> unit.modified = reader.nextLong()
                "t" -> unit.title = base64Coder.normalize(reader.nextString())
                "u" -> unit.url = base64Coder.normalize(reader.nextString())
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return unit
    }

    /**
     * Each array object pairs a song Guid "g" with a "u" array of URL records, and urlsParsed is
     * called as soon as that inner array ends.
     */
    @Throws(WrappedException::class)
    private fun parseSongSets(reader: JsonReader, urlsParsed: Function2<Guid, List<SongUrl>, Int>): Int {
        // One list is reused for every entry and cleared at the start of each object, so a
        // callback that keeps the reference will see its contents replaced by the next entry and
        // must copy it.
        val units = ArrayList<SongUrl>()
        var sGuid: Guid? = null
        reader.beginArray()
        while (reader.hasNext()) {
            units.clear()
            // The Guid is reset so that a Guid from the previous entry is never paired with this
            // entry's URLs.
            sGuid = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "g" -> sGuid = toId(reader.nextString())
                    "u" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            units.add(parseUser(reader))
                        }
                        reader.endArray()
                        // This runs at the "u" key, so "g" must come earlier in the same object.
                        // If "g" comes later or is absent, sGuid is still null and the !! throws,
                        // which parse turns into 125.
                        val urlResult = urlsParsed(sGuid!!, units)
                        if (urlResult != 65535) return urlResult
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        }
        reader.endArray()
        return 65535
    }

    /**
     * Drops every curly brace before building the Guid, so "{A-B}" and "A-B" give the same value;
     * braces anywhere in the string are removed, not only at the ends.
     */
    private fun toId(id: String): Guid {
        var xx = id.replace("{", "")
        xx = xx.replace("}", "")
        return Guid(xx)
    }

    /**
     * Walks the top-level object key by key in stream order and applies each check or section as
     * it is met. parseComplete is called only after the whole object was read without an early
     * return.
     */
    @Throws(WrappedException::class)
    private fun parseRoot(
        reader: JsonReader,
        authorParsed: Function1<GsAuthor?, Int>,
        songParsed: Function2<Song?, Int, Int>,
        connectionParsed: Function2<SongAuthor?, Int, Int>,
        commentParsed: Function3<Guid, Int, GsComment?, Int>,
        nicknameParsed: Function1<GsNamedItem?, Int>,
        urlsParsed: Function2<Guid, List<SongUrl>, Int>,
        parseComplete: Function1<Long?, Unit?>
    ): Int {
        // Stays 0 when the reply has no "t" key, and parseComplete then receives 0.
        var serverTime: Long = 0
        // Holds the "res" status string. It starts empty, so a "code" key read before "res"
        // compares against an empty status and gives 117.
        var date: String? = ""
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "t" -> serverTime = reader.nextLong()
                "v" -> {
                    val version = reader.nextInt()
                    // Any format version other than 16 stops parsing with 3, even when "v" comes
                    // after sections already delivered to callbacks.
                    if (version != 16) return 3
                }

                "res" -> date = reader.nextString()
                "code" -> {
                    val code = reader.nextInt()
                    // The status is judged only when "code" is met. "error" with code 7 returns 7,
                    // any status other than "ok" returns 117, and "ok" goes on whatever the code
                    // is. A reply without "code" skips this check.
                    if (date == "error" && code == 7) return code
                    else if (date != "ok") return 117
                }

                "a" -> {
                    val authorsResult = parseAuthorSection(reader, authorParsed)
                    if (authorsResult != 65535) return authorsResult
                }

                "m" -> {
                    val sectResult = parseSections(reader, songParsed, connectionParsed)
                    if (sectResult != 65535) return sectResult
                }

                "n" -> {
                    // The "n" wrapper holds comments under "cm"; other keys inside it are skipped.
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "cm" -> {
                                val commentsResult = parseCommentList(reader, commentParsed)
                                if (commentsResult != 65535) return commentsResult
                            }

                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }

                "nn" -> {
                    // The "nn" wrapper holds nicknames under "nl".
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "nl" -> {
                                val nicknamesResult = parseNicknameList(reader, nicknameParsed)
                                if (nicknamesResult != 65535) return nicknamesResult
                            }

                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }

                "u" -> {
                    // The "u" wrapper holds per-song URL lists under "s".
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "s" -> {
                                val urlsResult = parseSongSets(reader, urlsParsed)
                                if (urlsResult != 65535) return urlsResult
                            }

                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        parseComplete(serverTime)
        return 65535
    }

    /**
     * Returns 122 for a null stream and otherwise the parseRoot result. Failures map to 123 for
     * WrappedException, 124 for ErrorCodeException and 125 for any other Exception, each logged
     * under its own tag. Exceptions thrown inside callbacks are caught the same way.
     */
    fun parse(
        responseStream: ResponseStream?,
        authorParsed: Function1<GsAuthor?, Int>,
        songParsed: Function2<Song?, Int, Int>,
        connectionParsed: Function2<SongAuthor?, Int, Int>,
        commentParsed: Function3<Guid, Int, GsComment?, Int>,
        nicknameParsed: Function1<GsNamedItem?, Int>,
        urlsParsed: Function2<Guid, List<SongUrl>, Int>,
        parseComplete: Function1<Long?, Unit?>
    ): Int {
        if (responseStream == null) return 122
        return try {
            val inputReader = JsonReader(ResponseStreamReader(responseStream))
            parseRoot(
                inputReader,
                authorParsed,
                songParsed,
                connectionParsed,
                commentParsed,
                nicknameParsed,
                urlsParsed,
                parseComplete
            )
        } catch (e: WrappedException) {
            // The specific catches must stay ahead of the Exception catch, because Kotlin takes
            // the first matching clause.
            analytics.logException("CBSP::parse1", e)
            return 123
        } catch (e: ErrorCodeException) {
            analytics.logException("CBSP::parse2", e)
            return 124
        } catch (e: Exception) {
            analytics.logException("CBSP::parse3", e)
            125
        }
    }

}
