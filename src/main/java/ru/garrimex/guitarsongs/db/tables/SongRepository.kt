/*
 * Reads and writes the song-to-author link table GS_SA. It answers song and author lookups by
 * joining that table with the song, author, song-extension, nickname, playlist and own-song
 * tables. Every GUID is stored as two long columns, lo and hi; it is written back in that split
 * and rebuilt by passing the hi column first to Guid. The private cursor readers locate columns by
 * name, using aliases such as DFSNM and DFSGLO, so they fill only the fields a given SELECT
 * provides and leave defaults elsewhere. Most methods call checkOpen before touching the
 * connection. A separate FTS5 table, songs_fts, indexes song names and texts; createSearchIndex
 * rebuilds it, and searchByFullText joins it.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

/** Репозиторий данных песен и их связей с авторами. */
class SongRepository(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    /** Значения полей для обновления рейтинга связи. */
    private fun ratingValues(sa: SongAuthor): DbValues =
        DbValues().apply {
            // Only song_rating is put, so an update built from these values changes that column
            // alone and leaves the four GUID columns of the link untouched.
            putInteger("song_rating", sa.getRating())
        }

    /** Проверяет существование произвольной таблицы по имени. */
    private fun tableExists(tableName: String): Boolean =
        connection.rawQuery(
            "SELECT name, sql FROM sqlite_master WHERE type='table' AND name=?",
            listOf(tableName)
        ).use { cursor -> cursor.moveToNextRow() }

    /** Формирует LIKE-условие для поиска без учета регистра. */
    private fun likeClause(column: String): String = "$column LIKE ?"

    /** Формирует шаблон для LIKE-условия поиска подстроки. */
    private fun likePattern(text: String): String = "%" + text.lowercase() + "%"

    /** Выполняет базовый поиск песен с заданным SQL-условием. */
    private fun queryFiltered(where: String, includeAbusive: Boolean, args: List<Any>? = null): List<SongAuthor> =
        querySongs(where, includeAbusive = includeAbusive, orderByName = false, args = args)

    /** Добавляет условие в список с корректным разделителем AND. */
    private fun appendCondition(builder: StringBuilder, condition: String?) {
        // Null and empty conditions are skipped entirely, so callers can pass optional pieces
        // without producing a dangling AND.
        if (condition.isNullOrEmpty()) return
        // The separator is added only when something precedes it: adding "a" to an empty builder
        // gives "a", then adding "b" gives "a AND b".
        if (builder.isNotEmpty()) builder.append(" AND ")
        builder.append(condition)
    }

    /** Строит доменный объект автора из текущей строки курсора. */
    private fun CursorWrapper.readAuthor(): GsAuthor? =
        try {
            val authorNameIndex = getColumnIndex("author_name")
            // A missing author_name column means the current SELECT carries no author data, so
            // null is returned instead of a half-filled author; the findSongAuthor and
            // getPlaylistSongs rows reach this branch.
            if (authorNameIndex < 0) {
                null
            } else {
                val author = GsAuthor()
                author.name = requireString(authorNameIndex)

                val authorGuidLoId = getColumnIndex("author_guid_lo_id")
                val authorGuidHiId = getColumnIndex("author_guid_hi_id")
                // Both GUID halves must be present; with only one of them the guid stays unset
                // rather than being built from an incomplete pair.
                if (authorGuidHiId >= 0 && authorGuidLoId >= 0) {
                    author.guid = Guid(getLong(authorGuidHiId), getLong(authorGuidLoId))
                }

                // The optional fields below are set only when their column is selected, otherwise
                // GsAuthor defaults remain; getFavoriteAuthors, for example, selects no
                // author_lang_id, so langId is never assigned there.
                val authorSystemIndex = getColumnIndex("author_system")
                // Any stored value above zero counts as true; zero or a negative value gives
                // false.
                if (authorSystemIndex >= 0) author.isSystem = getInt(authorSystemIndex) > 0

                val authorLangIndex = getColumnIndex("author_lang_id")
                if (authorLangIndex >= 0) author.langId = getInt(authorLangIndex)

                val authorAbusiveIndex = getColumnIndex("author_abusive")
                if (authorAbusiveIndex >= 0) author.isAbusive = getInt(authorAbusiveIndex) > 0

                val authorHiddenIndex = getColumnIndex("author_hidden")
                if (authorHiddenIndex >= 0) author.isHidden = getInt(authorHiddenIndex) > 0

                author
            }
        } catch (e: Exception) {
            // Any failure while reading, including one from requireString, is rethrown as
            // ErrorCodeException with code 3003, keeping the original exception as its cause.
            throw ErrorCodeException(3003, e)
        }

    /** Строит элемент плейлиста из текущей строки курсора. */
    private fun CursorWrapper.readPlaylistEntry(): Playlist {
        val entry = Playlist()
        try {
            // The song GUID is found through the DFSGLO/DFSGHI aliases, which every song query in
            // this class gives to the song_guid columns.
            val songGuidLoId = getColumnIndex("DFSGLO")
            val songGuidHiId = getColumnIndex("DFSGHI")
            if (songGuidHiId >= 0 && songGuidLoId >= 0) {
                entry.setGuidSong(Guid(getLong(songGuidHiId), getLong(songGuidLoId)))
            }

            // In getPlaylistSongs these columns come from GS_SA rather than GS_AUTHORS2, so the
            // author GUID is filled even though no author name is selected.
            val authorGuidLoId = getColumnIndex("author_guid_lo_id")
            val authorGuidHiId = getColumnIndex("author_guid_hi_id")
            if (authorGuidHiId >= 0 && authorGuidLoId >= 0) {
                entry.setGuidAuthor(Guid(getLong(authorGuidHiId), getLong(authorGuidLoId)))
            }

            val ratingIndex = getColumnIndex("song_rating")
            if (ratingIndex >= 0) entry.setRating(getInt(ratingIndex))

            // pl_folder_id and pl_num exist only in the playlist query; for any other cursor these
            // setters are skipped.
            val folderIndex = getColumnIndex("pl_folder_id")
            if (folderIndex >= 0) entry.setFolderId(getInt(folderIndex))

            val numberIndex = getColumnIndex("pl_num")
            if (numberIndex >= 0) entry.setNum(getInt(numberIndex))

            // readSong and readAuthor read the same row again; in getPlaylistSongs readAuthor
            // returns null because author_name is not selected, so the entry has an author GUID
            // but no author object.
            entry.setSong(readSong())
            entry.setAuthor(readAuthor())
            return entry
        } catch (e: Exception) {
            // Failures are wrapped with the same code 3003 as in the other readers.
            throw ErrorCodeException(3003, e)
        }
    }

    /** Строит связь песни и автора из текущей строки курсора. */
    private fun CursorWrapper.readSongAuthor(): SongAuthor {
        val sa = SongAuthor()
        try {
            // The same alias-based GUID pickup as in readPlaylistEntry; the link GUIDs are set
            // even when the song or author object read below comes back null.
            val songGuidHiId = getColumnIndex("DFSGHI")
            val songGuidLoId = getColumnIndex("DFSGLO")
            if (songGuidHiId >= 0 && songGuidLoId >= 0) {
                sa.setSongGuid(Guid(getLong(songGuidHiId), getLong(songGuidLoId)))
            }

            val authorGuidHiId = getColumnIndex("author_guid_hi_id")
            val authorGuidLoId = getColumnIndex("author_guid_lo_id")
            if (authorGuidHiId >= 0 && authorGuidLoId >= 0) {
                sa.setAuthorGuid(Guid(getLong(authorGuidHiId), getLong(authorGuidLoId)))
            }

            // song_rating is read here for the link and again by readSong for the Song, so both
            // hold the same value from this row.
            val ratingIndex = getColumnIndex("song_rating")
            if (ratingIndex >= 0) sa.setRating(getInt(ratingIndex))

            // For findSongAuthor, whose SELECT has neither DFSNM nor author_name, both calls
            // return null and the link carries only its GUIDs and rating.
            sa.setSong(readSong())
            sa.setAuthor(readAuthor())
            return sa
        } catch (e: Exception) {
            throw ErrorCodeException(3003, e)
        }
    }

    /** Строит песню из текущей строки курсора; null, если нет колонки с именем песни. */
    private fun CursorWrapper.readSong(): Song? =
        try {
            // The index lookups are done first; only the DFSNM name column decides whether a Song
            // is built at all.
            val songGuidHiId = getColumnIndex("DFSGHI")
            val songGuidLoId = getColumnIndex("DFSGLO")
            val nameIndex = getColumnIndex("DFSNM")
            val notationIndex = getColumnIndex("DFSNOT")
            // Without DFSNM there is no song in the row, so null is returned; callers that apply
            // !! rely on their SELECT including that alias.
            if (nameIndex < 0) {
                null
            } else {
                val song = Song()
                song.name = requireString(nameIndex)
                if (songGuidHiId >= 0 && songGuidLoId >= 0) {
                    song.setGuid(Guid(getLong(songGuidHiId), getLong(songGuidLoId)))
                }
                if (notationIndex >= 0) {
                    // The stored integer is turned into a language value through
                    // SongLanguage.fromCode.
                    song.notation = SongLanguage.fromCode(getInt(notationIndex))
                }

                val textIndex = getColumnIndex("text")
                if (textIndex >= 0) song.text = requireString(textIndex)

                val commentsIndex = getColumnIndex("comments")
                if (commentsIndex >= 0) song.comments = requireString(commentsIndex)

                val senderIndex = getColumnIndex("sender")
                if (senderIndex >= 0) song.sender = requireString(senderIndex)

                val delayIndex = getColumnIndex("delay")
                if (delayIndex >= 0) song.delay = getInt(delayIndex)

                val favouriteIndex = getColumnIndex("se_is_fav")
                // The favourite flag is stored on the song's sed object, not on Song itself.
                if (favouriteIndex >= 0) song.sed.isFav = getInt(favouriteIndex) > 0

                val durationIndex = getColumnIndex("duration")
                if (durationIndex >= 0) song.duration = getInt(durationIndex)

                val systemIndex = getColumnIndex("song_system")
                if (systemIndex >= 0) song.isSystem = getInt(systemIndex) > 0

                val abusiveIndex = getColumnIndex("song_abusive")
                if (abusiveIndex >= 0) song.isAbusive = getInt(abusiveIndex) > 0

                val ratingIndex = getColumnIndex("song_rating")
                // The rating is copied onto the Song too, and createSongAuthor later reuses it as
                // the link rating.
                if (ratingIndex >= 0) song.rating = getInt(ratingIndex)

                song
            }
        } catch (e: Exception) {
            // Failures are wrapped with code 3003 here as well.
            throw ErrorCodeException(3003, e)
        }

    /** Создает связь из автора и песни, перенося их идентификаторы и рейтинг песни. */
    private fun createSongAuthor(author: GsAuthor, song: Song): SongAuthor {
        // Builds a link from objects that are already read, for queries that call readSong and
        // readAuthor separately or that take the author from the caller.
        val sa = SongAuthor()
        sa.setAuthor(author)
        sa.setAuthorGuid(author.guid)
        sa.song = song
        sa.setSongGuid(song.guid)
        // The link rating comes from song.rating, so song_rating must already have been read into
        // the Song; getAuthorSongSummaries builds its Song without it and corrects the link rating
        // afterwards.
        sa.setRating(song.rating)
        return sa
    }

    /** Выполняет запрос списка песен с опциональной фильтрацией. */
    private fun querySongs(filter: String?, includeAbusive: Boolean, orderByName: Boolean, args: List<Any>? = null): List<SongAuthor> {
        checkOpen()
        // Each GS_SA link is joined to its song and author, and GS_SONG_EXT is LEFT JOINed so
        // songs without an extension row still appear, with NULL se_is_fav. The base text has no
        // placeholders, so every ? in args belongs to the filter.
        var sql = "SELECT MAX(song_rating) AS song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name, se_is_fav FROM GS_SA C, GS_SONGS2 S, GS_AUTHORS2 A LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id"
        if (!includeAbusive) sql += " AND S.song_abusive=0"
        // The filter is appended verbatim after AND, so it can reference the aliases C, S, A and
        // E; its placeholders are bound from args in order.
        if (!filter.isNullOrEmpty()) sql += " AND $filter"
        // Grouping by song GUID collapses a song with several authors into one row, and
        // MAX(song_rating) keeps the best link rating. In SQLite the other bare columns, including
        // the author, come from the row that holds that maximum: links rated 3 and 5 give one row
        // with rating 5 and the author of the 5-rated link.
        sql += " GROUP BY S.song_guid_lo_id, S.song_guid_hi_id "
        // Without orderByName no ORDER BY is added, so rows come back in the order SQLite
        // produces.
        if (orderByName) sql += " ORDER BY song_name"

        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNextRow()) {
                // Each grouped row becomes a SongAuthor whose link GUIDs, rating, song and author
                // are all read from that row.
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Значения для вставки связи song-author с рейтингом. */
    private fun saValues(songGuid: Guid, authorGuid: Guid, rating: Int): DbValues =
        DbValues().apply {
            // The lo columns receive leastSignificantBits and the hi columns mostSignificantBits,
            // matching how the readers pass the hi column first to Guid.
            putLong("song_guid_lo_id", songGuid.leastSignificantBits)
            putLong("song_guid_hi_id", songGuid.mostSignificantBits)
            putLong("author_guid_lo_id", authorGuid.leastSignificantBits)
            putLong("author_guid_hi_id", authorGuid.mostSignificantBits)
            putInteger("song_rating", rating)
        }

    /** Конвертирует объект связи в набор значений БД. */
    private fun toSaValues(sa: SongAuthor): DbValues {
        // When called from insertSaEntry these assertions hold, because that method checks both
        // GUIDs with checkCondition first.
        val songGuid = sa.getSongGuid()!!
        val authorGuid = sa.getAuthorGuid()!!
        return DbValues().apply {
            putLong("song_guid_lo_id", songGuid.leastSignificantBits)
            putLong("song_guid_hi_id", songGuid.mostSignificantBits)
            putLong("author_guid_lo_id", authorGuid.leastSignificantBits)
            putLong("author_guid_hi_id", authorGuid.mostSignificantBits)
            putInteger("song_rating", sa.getRating())
        }
    }

    /** Возвращает песни по заданному языку, исключая абузивные при необходимости. */
    fun getSongsByLanguage(languageId: Int, showAbusive: Boolean, orderByName: Boolean): List<SongAuthor> {
        checkOpen()
        // Unlike querySongs there is no GROUP BY, so a song linked to two authors yields two
        // entries. A positive languageId selects system authors of that language, and the ID is
        // interpolated as an integer. Zero or a negative ID selects user authors (author_system=0)
        // whatever their language. Hidden authors and hidden songs are always excluded.
        var sql = " SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name, se_is_fav FROM GS_SA C, GS_SONGS2 S, GS_AUTHORS2 A LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND A.author_hidden=0 AND S.song_hidden=0" +
            (if (languageId > 0) " AND A.author_system=1 AND A.author_lang_id=$languageId" else " AND A.author_system=0")
        if (!showAbusive) sql += " AND S.song_abusive=0"
        if (orderByName) sql += " ORDER BY song_name"

        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                // The SELECT always includes DFSNM and author_name, so both readers return
                // non-null here; the link is rebuilt through createSongAuthor, taking its rating
                // from the song.
                val song = cursor.readSong()!!
                val author = cursor.readAuthor()!!
                result.add(createSongAuthor(author, song))
            }
        }
        return result
    }

    /** Возвращает авторов, у которых есть избранные песни. */
    fun getFavoriteAuthors(addNicknames: Boolean): List<GsAuthor> {
        checkOpen()
        // An author qualifies through any link to a song whose extension row has se_is_fav=1, and
        // hidden authors are excluded. GS_SONG_EXT is an inner join here, so songs without an
        // extension row never count.
        var sql = "SELECT A.author_guid_lo_id AS author_guid_lo_id,A.author_guid_hi_id AS author_guid_hi_id,A.author_system AS author_system,A.author_hidden AS author_hidden,A.author_name AS author_name FROM GS_SA C,GS_AUTHORS2 A,GS_SONG_EXT E WHERE C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND C.song_guid_lo_id=E.se_guid_lo_id AND C.song_guid_hi_id=E.se_guid_hi_id AND E.se_is_fav=1 AND A.author_hidden=0"
        if (addNicknames) {
            // The nickname branch repeats the author GUID with each nickname as author_name. UNION
            // also removes duplicate rows from the first branch. With nicknames, an author with
            // three favourite songs therefore appears once per distinct name; without them, that
            // author appears three times.
            sql += " UNION SELECT A.author_guid_lo_id AS author_guid_lo_id,A.author_guid_hi_id AS author_guid_hi_id,A.author_system AS author_system,A.author_hidden AS author_hidden,nickname_name AS author_name FROM GS_SA C, GS_AUTHORS2 A,GS_SONG_EXT E,GS_NICKNAMES N WHERE C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND A.author_guid_lo_id=N.nickname_guid_lo_id AND A.author_guid_hi_id=N.nickname_guid_hi_id AND C.song_guid_lo_id=E.se_guid_lo_id AND C.song_guid_hi_id=E.se_guid_hi_id AND E.se_is_fav=1 AND A.author_hidden=0"
        }

        val result = mutableListOf<GsAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                // author_name is always selected, so readAuthor is non-null; author_lang_id and
                // author_abusive are not selected, so those fields keep their defaults.
                result.add(cursor.readAuthor()!!)
            }
        }
        return result
    }

    /** Возвращает избранные песни указанного автора. */
    fun getFavoriteSongsByAuthor(author: GsAuthor): List<SongAuthor> {
        checkOpen()
        // A null author GUID fails checkCondition before the !! below can be reached.
        checkCondition(author.guid != null)
        val result = mutableListOf<SongAuthor>()
        // No author columns are selected because the caller supplies the author; the lo half and
        // then the hi half are bound to the two placeholders in that order.
        connection.rawQuery(
            " SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM FROM GS_SA C, GS_SONG_EXT E, GS_SONGS2 S WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.song_guid_lo_id=E.se_guid_lo_id AND C.song_guid_hi_id=E.se_guid_hi_id AND C.author_guid_lo_id=? AND C.author_guid_hi_id=? AND se_is_fav=1 AND S.song_hidden=0 ORDER BY song_name",
            listOf(author.guid!!.leastSignificantBits, author.guid!!.mostSignificantBits)
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                val song = cursor.readSong()!!
                // Every link in the result shares the caller's author object and takes its rating
                // from the song's song_rating.
                result.add(createSongAuthor(author, song))
            }
        }
        return result
    }

    /** Загружает недавно обновленные песни заданных языков. */
    fun getRecentSongsByLanguages(limit: Int, langs: List<Int>): List<SongAuthor> {
        checkOpen()
        // The language IDs are put into the IN list as text, so [1, 2] gives "IN (1,2)"; only
        // limit is passed as a bound parameter.
        val langList = langs.joinToString(",")
        // Only visible system songs by visible authors are counted, newest song_modified first.
        // There is no GROUP BY, so a song with two authors can take two of the limit slots.
        val sql = "SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name, se_is_fav FROM GS_SA C, GS_SONGS2 S, GS_AUTHORS2 A LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND A.author_guid_lo_id=C.author_guid_lo_id AND A.author_guid_hi_id=C.author_guid_hi_id AND A.author_hidden=0 AND S.song_hidden=0 AND S.song_system=1 AND A.author_lang_id IN (" +
            langList +
            ") ORDER BY S.song_modified DESC LIMIT ?"
        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, listOf(limit)).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Возвращает связи, указывающие на отсутствующие песни. */
    fun getLinksToPurge(): List<SongAuthor> {
        checkOpen()
        val result = mutableListOf<SongAuthor>()
        // The LEFT JOIN leaves the S columns NULL for links whose song row is missing, and the
        // song_name IS NULL test picks those links out.
        connection.rawQuery(
            " SELECT C.song_guid_lo_id,C.song_guid_hi_id FROM GS_SA C LEFT JOIN GS_SONGS2 S ON C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id WHERE S.song_name IS NULL",
            null
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                // Column 0 is the lo half and column 1 the hi half, so they are passed in swapped
                // order to Guid.
                val songGuid = Guid(cursor.getLong(1), cursor.getLong(0))
                // Only the song GUID is filled; the author GUID and rating keep their defaults.
                result.add(SongAuthor(guidSong = songGuid))
            }
        }
        return result
    }

    /** Возвращает список песен конкретного автора. */
    fun getSongsOfAuthor(author: GsAuthor, includeAbusive: Boolean): List<Song> {
        checkOpen()
        checkCondition(author.guid != null)
        var sql = " SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM, se_is_fav FROM GS_SA C, GS_SONGS2 S LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.author_guid_lo_id=? AND C.author_guid_hi_id=? AND S.song_hidden=0"
        // The abusive filter applies only to system authors; for a user author, abusive songs are
        // returned whatever includeAbusive says.
        if (author.isSystem && !includeAbusive) {
            sql += " AND S.song_abusive=0"
        }
        sql += " ORDER BY song_name"

        val result = mutableListOf<Song>()
        connection.rawQuery(
            sql,
            listOf(author.guid!!.leastSignificantBits, author.guid!!.mostSignificantBits)
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                // DFSNM is always selected, so readSong is non-null; no author columns are read,
                // and each Song carries song_rating from its link to this author.
                val song = cursor.readSong()!!
                result.add(song)
            }
        }
        return result
    }

    /** Выбирает топовые песни по заданным языкам. */
    fun getTopRatedSongsByLanguages(limit: Int, langs: List<Int>): List<SongAuthor> {
        checkOpen()
        val langList = langs.joinToString(",")
        // The language IN list and limit binding work as in getRecentSongsByLanguages, but rows
        // are ordered by link rating, highest first. There is no author_hidden filter, so songs of
        // hidden authors can appear here.
        val sql = "SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name, se_is_fav FROM GS_SA C, GS_SONGS2 S, GS_AUTHORS2 A LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND A.author_guid_lo_id=C.author_guid_lo_id AND A.author_guid_hi_id=C.author_guid_hi_id AND S.song_hidden=0 AND S.song_system=1 AND A.author_lang_id IN (" +
            langList +
            ") ORDER BY song_rating DESC LIMIT ?"
        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, listOf(limit)).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Ищет песни по полю отправителя. */
    fun getSongsByUser(username: String, includeAbusive: Boolean): List<SongAuthor> {
        val builder = StringBuilder()
        // Имя отправителя передается как параметр запроса
        appendCondition(builder, "song_hidden=0 AND sender LIKE ?")
        // The builder now holds "song_hidden=0 AND sender LIKE ?", and this adds the
        // non-empty-text condition after another AND.
        appendCondition(builder, "text!=\"\"")
        val where = builder.toString()
        // username is bound unchanged as the LIKE pattern, so only wildcards the caller includes
        // widen the match; querySongs then adds the abusive filter and the grouping by song, with
        // no name ordering.
        return queryFiltered(where, includeAbusive, listOf(username))
    }

    /** Создает связь между песней и автором с данным рейтингом. */
    fun insertSaLink(songGuid: Guid, authorGuid: Guid, rating: Int): Long {
        checkOpen()
        // The Long is whatever connection.insert reports; no lookup for an existing pair is made
        // before inserting.
        return connection.insert("GS_SA", saValues(songGuid, authorGuid, rating))
    }

    /** Добавляет полную запись связи song-author. */
    fun insertSaEntry(sa: SongAuthor): Long {
        checkOpen()
        // Both checks run before toSaValues, so its !! assertions cannot fail on this path.
        checkCondition(sa.getSongGuid() != null)
        checkCondition(sa.getAuthorGuid() != null)
        return connection.insert("GS_SA", toSaValues(sa))
    }

    /** Заполняет FTS-индекс свежими данными песен. */
    fun createSearchIndex() {
        // The virtual table is created only when sqlite_master does not list it yet. It is
        // declared with content='GS_SONGS2' and content_rowid='rowid', so index rows are keyed by
        // the song table's rowid.
        if (!tableExists("songs_fts")) {
            connection.execSql("CREATE VIRTUAL TABLE songs_fts USING fts5(fts_song_name,fts_song_text,tokenize='unicode61 remove_diacritics 2',content='GS_SONGS2',content_rowid='rowid');")
        }
        // delete-all is the FTS5 command that empties an external-content index; without it the
        // insert below would index every song a second time.
        connection.execSql("INSERT INTO songs_fts(songs_fts) VALUES('delete-all')")
        // Names and texts are lowercased and ё is replaced by е before indexing. searchByFullText
        // applies the same change to unquoted queries so their terms compare equal. This method
        // makes no checkOpen call.
        connection.execSql(
            """INSERT INTO songs_fts(rowid, fts_song_name, fts_song_text) SELECT rowid, REPLACE(LOWER(song_name),'ё','е'), REPLACE(LOWER(text),'ё','е') FROM GS_SONGS2"""
        )
    }

    /** Ищет авторов по подстроке их имени и опциональным никнеймам. */
    fun searchAuthors(partOfText: String, searchInNicknames: Boolean): List<GsAuthor> {
        checkOpen()
        // Authors with a NULL author_hidden count as visible here, while several other queries
        // test only author_hidden=0.
        val base = "SELECT DISTINCT A.author_guid_lo_id AS author_guid_lo_id,A.author_guid_hi_id AS author_guid_hi_id,A.author_system AS author_system,A.author_lang_id AS author_lang_id,A.author_hidden AS author_hidden,A.author_abusive AS author_abusive,A.author_name AS author_name FROM GS_AUTHORS2 A WHERE (A.author_hidden IS NULL OR A.author_hidden=0) AND " +
            likeClause("author_name")
        // For example "Abc" becomes "%abc%", which matches that text anywhere in the name.
        val pattern = likePattern(partOfText)
        // There is one argument per LIKE placeholder: two when the nickname branch is appended,
        // one otherwise.
        val args: List<Any> = if (searchInNicknames) listOf(pattern, pattern) else listOf(pattern)
        val sql = (if (searchInNicknames) {
            // The nickname branch returns the author's GUID with the nickname in author_name; the
            // trailing ORDER BY applies to the whole union, so names and nicknames are sorted
            // together.
            base +
                " UNION SELECT DISTINCT A.author_guid_lo_id AS author_guid_lo_id,A.author_guid_hi_id AS author_guid_hi_id,A.author_system AS author_system,A.author_lang_id AS author_lang_id,A.author_hidden AS author_hidden,A.author_abusive AS author_abusive,nickname_name AS author_name FROM GS_AUTHORS2 A,GS_NICKNAMES N WHERE A.author_guid_lo_id=N.nickname_guid_lo_id AND A.author_guid_hi_id=N.nickname_guid_hi_id AND (A.author_hidden IS NULL OR A.author_hidden=0) AND " +
                likeClause("nickname_name")
        } else {
            base
        }) + " ORDER BY author_name"
        val result = mutableListOf<GsAuthor>()
        connection.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNextRow()) {
                // Both branches select author_name, so readAuthor is non-null; all flags and
                // langId are selected as well, so they are filled.
                val author = cursor.readAuthor()!!
                result.add(author)
            }
        }
        return result
    }

    /** Ищет песни по тексту в имени или в тексте. */
    fun searchSongs(partOfText: String, searchInName: Boolean, systemSongs: Boolean, orderByName: Boolean): List<SongAuthor> {
        val filter = StringBuilder().apply {
            // The finished filter looks like "song_hidden=0 AND song_name LIKE ? AND
            // S.song_system=1".
            append("song_hidden")
            append("=0 AND ")
            // Either the name or the text is searched, never both at once.
            if (searchInName) {
                append(likeClause("song_name"))
            } else {
                append(likeClause("text"))
            }
            if (systemSongs) {
                append(" AND S.song_system=1")
            } else {
                append(" AND S.song_system=0")
            }
        }.toString()

        // Abusive songs are always included; the single argument is the lowercased pattern for the
        // one LIKE placeholder.
        return querySongs(filter, includeAbusive = true, orderByName = orderByName, args = listOf(likePattern(partOfText)))
    }

    /** Ищет по полному тексту c использованием FTS5. */
    fun searchByFullText(searchText: String, systemSongs: Boolean): List<SongAuthor> {
        // An empty query returns no results without touching the database, and it also keeps
        // first() below from running on an empty string.
        if (searchText.isEmpty()) return emptyList()

        // Input wrapped in double quotes is passed through as typed, as an FTS5 phrase, without
        // lowercasing or ё replacement.
        val preparedText = if (searchText.first() == '"' && searchText.last() == '"') {
            searchText
        } else {
            // Otherwise each word is quoted and the whole set is wrapped in NEAR, so "Hello World"
            // becomes NEAR("hello" "world", 7). That matches rows where both terms lie within 7
            // tokens of each other.
            searchText.split(' ', ',')
                .joinToString(" ") { "\"$it\"" }
                .lowercase()
                .replace('\u0451', '\u0435')
                .let { "NEAR($it, 7)" }
        }

        // The visibility and system-song split matches searchSongs, with no text condition because
        // the FTS MATCH does the matching.
        val condition = StringBuilder().apply {
            append("song_hidden=0")
            if (systemSongs) {
                append(" AND S.song_system=1")
            } else {
                append(" AND S.song_system=0")
            }
        }

        // checkOpen runs only after the string work, so an empty query never checks the
        // connection.
        checkOpen()
        // songs_fts is joined to GS_SONGS2 on rowid, so the index table must already exist. GROUP
        // BY and MAX(song_rating) collapse multi-author songs as in querySongs, and results are
        // sorted by name, not by match quality.
        val sql = "SELECT MAX(song_rating) AS song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name,se_is_fav FROM GS_SA C, GS_SONGS2 S, GS_AUTHORS2 A JOIN songs_fts ON songs_fts.rowid = S.rowid LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE songs_fts MATCH ? AND C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND " +
            condition +
            " GROUP BY S.song_guid_lo_id, S.song_guid_hi_id ORDER BY song_name"

        val result = mutableListOf<SongAuthor>()
        // The prepared MATCH expression is the only bound parameter.
        connection.rawQuery(sql, listOf(preparedText)).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Обновляет рейтинг связей песни. */
    fun updateRating(sa: SongAuthor): Boolean {
        checkOpen()
        checkCondition(sa.getSongGuid() != null)
        checkCondition(sa.getAuthorGuid() != null)
        val songGuid = sa.getSongGuid()!!
        // The WHERE uses the song GUID only, so every GS_SA row of that song gets the new rating,
        // whichever author sa names; the GUID halves are interpolated as numbers.
        val where = "song_guid_lo_id=${songGuid.leastSignificantBits} AND song_guid_hi_id=${songGuid.mostSignificantBits}"
        return connection.update("GS_SA", ratingValues(sa), where, null)
    }

    /** Удаляет связь между песней и автором. */
    fun deleteLink(songGuid: Guid, authorGuid: Guid): Boolean {
        checkOpen()
        // All four GUID halves must match, so only that one link row is removed; the song and
        // author rows are not touched.
        val where = "song_guid_lo_id = ${songGuid.leastSignificantBits} AND song_guid_hi_id = ${songGuid.mostSignificantBits}" +
            " AND author_guid_lo_id = ${authorGuid.leastSignificantBits} AND author_guid_hi_id = ${authorGuid.mostSignificantBits}"
        return connection.delete("GS_SA", where, null)
    }

    /** Удаляет все связи song-author. */
    fun deleteAll(): Boolean {
        checkOpen()
        // Passing a null where clause targets every row of GS_SA.
        return connection.delete("GS_SA", null, null)
    }

    /** Удаляет связи, привязанные к песне. */
    fun deleteBySong(songGuid: Guid): Boolean {
        checkOpen()
        // Removes the song's links to all of its authors.
        val where = "song_guid_lo_id = ${songGuid.leastSignificantBits} AND song_guid_hi_id = ${songGuid.mostSignificantBits}"
        return connection.delete("GS_SA", where, null)
    }

    /** Удаляет таблицу FTS5, если она существует. */
    fun dropSearchIndex() {
        // IF EXISTS makes this a no-op when the index was never created; createSearchIndex creates
        // it again when needed.
        connection.execSql("DROP TABLE IF EXISTS songs_fts")
    }

    /** Загружает все песни указанного плейлиста. */
    fun getPlaylistSongs(folderId: Int): List<Playlist> {
        checkOpen()
        // A folder ID of zero or below fails checkCondition.
        checkCondition(folderId > 0)

        val result = mutableListOf<Playlist>()
        // The author GUID comes from GS_SA, and only playlist rows not marked pl_removed appear,
        // ordered by position and then by name. There is no GROUP BY, so a song with two author
        // links appears twice.
        connection.rawQuery(
            "SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM, P.pl_folder_id, P.pl_num, C.author_guid_lo_id, C.author_guid_hi_id, se_is_fav FROM GS_SA C,GS_PLAYLISTS P,GS_SONGS2 S LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE P.pl_folder_id=? AND C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND P.song_guid_lo_id=S.song_guid_lo_id AND P.song_guid_hi_id=S.song_guid_hi_id AND P.pl_removed=0 ORDER BY pl_num, song_name",
            listOf(folderId)
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readPlaylistEntry())
            }
        }
        return result
    }

    /** Возвращает избранные песни. */
    fun getFavoriteSongs(orderByName: Boolean): List<SongAuthor> {
        checkOpen()
        // GS_SONG_EXT is inner-joined here, so only songs whose extension row has se_is_fav=1 are
        // returned, one entry per author link.
        var sql = " SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name, se_is_fav FROM GS_SA C, GS_AUTHORS2 A, GS_SONG_EXT E, GS_SONGS2 S WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.song_guid_lo_id=E.se_guid_lo_id AND C.song_guid_hi_id=E.se_guid_hi_id AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND se_is_fav=1 AND S.song_hidden=0"
        if (orderByName) sql += " ORDER BY song_name"

        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Возвращает пользовательские песни. */
    fun getUserSongs(orderByName: Boolean): List<SongAuthor> {
        checkOpen()
        // author_system=0 limits the result to user authors; se_is_fav is NULL for songs without
        // an extension row because of the LEFT JOIN.
        var sql = " SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name, se_is_fav FROM GS_SA C, GS_AUTHORS2 A, GS_SONGS2 S LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND author_system=0 AND S.song_hidden=0"
        if (orderByName) sql += " ORDER BY song_name"

        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Возвращает песни текущего пользователя. */
    fun getOwnSongs(orderByName: Boolean): List<SongAuthor> {
        checkOpen()
        // The song set is driven by GS_OWN_SONGS and has no song_hidden filter, so hidden own
        // songs are returned too, one entry per author link.
        var sql = " SELECT song_rating,S.song_guid_lo_id AS DFSGLO,S.song_guid_hi_id AS DFSGHI,S.song_abusive,S.song_system,S.song_notation AS DFSNOT,S.song_name AS DFSNM,A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name,se_is_fav FROM GS_OWN_SONGS W, GS_SA C, GS_AUTHORS2 A, GS_SONGS2 S LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=W.os_guid_lo_id AND se_guid_hi_id=W.os_guid_hi_id WHERE S.song_guid_lo_id=W.os_guid_lo_id AND S.song_guid_hi_id=W.os_guid_hi_id AND C.song_guid_lo_id=W.os_guid_lo_id AND C.song_guid_hi_id=W.os_guid_hi_id AND C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id"
        if (orderByName) sql += " ORDER BY song_name"

        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(cursor.readSongAuthor())
            }
        }
        return result
    }

    /** Возвращает авторов заданного языка. */
    fun getAuthorsByLanguage(languageId: Int, addNicknames: Boolean, otherAbusive: Boolean, orderByName: Boolean): List<GsAuthor> {
        checkOpen()
        // Authors with a NULL author_hidden count as visible. A positive languageId selects system
        // authors of that language; any other value selects user authors.
        var sql = "SELECT DISTINCT A.author_guid_lo_id,A.author_guid_hi_id,A.author_name,A.author_system FROM GS_AUTHORS2 A WHERE (A.author_hidden IS NULL OR A.author_hidden=0) AND A.author_system" +
            (if (languageId > 0) "=1 AND author_lang_id=$languageId" else "=0")
        // Abusive authors are dropped from the main branch here, and from the nickname branch a
        // few lines below.
        if (!otherAbusive) sql += " AND A.author_abusive=0"
        // Nickname rows are added only for a positive languageId, so user-author lists never
        // include nicknames.
        if (addNicknames && languageId > 0) {
            sql += " UNION SELECT DISTINCT A.author_guid_lo_id,A.author_guid_hi_id,nickname_name,A.author_system FROM GS_AUTHORS2 A,GS_NICKNAMES N WHERE author_lang_id=" +
                languageId +
                " AND A.author_guid_lo_id=N.nickname_guid_lo_id AND A.author_guid_hi_id=N.nickname_guid_hi_id AND (A.author_hidden IS NULL OR A.author_hidden=0)"
            if (!otherAbusive) sql += " AND A.author_abusive=0"
        }
        // In the union the nickname column takes the first branch's name author_name, so this
        // ORDER BY sorts real names and nicknames together.
        if (orderByName) sql += " ORDER BY author_name"

        val result = mutableListOf<GsAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                val author = GsAuthor()
                // Columns are read by position: 0 is the lo half, 1 the hi half, 2 the name and 3
                // the system flag.
                author.guid = Guid(cursor.getLong(1), cursor.getLong(0))
                author.name = cursor.requireString(2)
                // langId comes from the argument, not the row, so with languageId 0 every returned
                // author gets langId 0.
                author.langId = languageId
                author.isSystem = cursor.getInt(3) > 0
                result.add(author)
            }
        }
        return result
    }

    /** Возвращает авторов, привязанных к песне. */
    fun getAuthorsOfSongGuid(songGuid: Guid): List<GsAuthor> {
        checkOpen()
        // No hidden filter is applied, so every linked author is returned; author_abusive is not
        // selected, so that flag keeps its default.
        val sql = "SELECT A.author_guid_lo_id,A.author_guid_hi_id,A.author_system,A.author_hidden,A.author_lang_id,A.author_name FROM GS_SA C, GS_AUTHORS2 A WHERE C.author_guid_lo_id=A.author_guid_lo_id AND C.author_guid_hi_id=A.author_guid_hi_id AND C.song_guid_lo_id=? AND C.song_guid_hi_id=?"
        val result = mutableListOf<GsAuthor>()
        connection.rawQuery(
            sql,
            listOf(songGuid.leastSignificantBits, songGuid.mostSignificantBits)
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                // author_name is always selected, so readAuthor is non-null here.
                val author = cursor.readAuthor()!!
                result.add(author)
            }
        }
        return result
    }

    /** Возвращает авторов, привязанных к песне. */
    fun getAuthorsOfSong(song: Song): List<GsAuthor> =
        getAuthorsOfSongGuid(song.guid!!)

    /** Находит конкретную запись связи song-author. */
    fun findSongAuthor(songGuid: Guid, authorGuid: Guid): SongAuthor? {
        checkOpen()
        // With neither DFSNM nor author_name selected, the returned link holds only its GUIDs and
        // rating, with null song and author; if no row matches, null is returned.
        return connection.rawQuery(
            "SELECT song_rating,song_guid_lo_id AS DFSGLO,song_guid_hi_id AS DFSGHI,author_guid_lo_id,author_guid_hi_id FROM GS_SA WHERE song_guid_lo_id=? AND song_guid_hi_id=? AND author_guid_lo_id=? AND author_guid_hi_id=?",
            listOf(
                songGuid.leastSignificantBits,
                songGuid.mostSignificantBits,
                authorGuid.leastSignificantBits,
                authorGuid.mostSignificantBits
            )
        ).use { cursor -> if (cursor.moveToNextRow()) cursor.readSongAuthor() else null }
    }

    /** Возвращает сокращенный набор данных песен автора. */
    fun getAuthorSongSummaries(author: GsAuthor): List<SongAuthor> {
        checkOpen()
        checkCondition(author.guid != null)

        // The columns are read by position below: 0 lo, 1 hi, 2 system flag, 3 name, 4 link
        // rating, 5 abusive flag, 6 favourite flag.
        val sql = " SELECT S.song_guid_lo_id,S.song_guid_hi_id,S.song_system,S.song_name,song_rating,S.song_abusive,se_is_fav FROM GS_SA C, GS_SONGS2 S LEFT JOIN GS_SONG_EXT E ON se_guid_lo_id=C.song_guid_lo_id AND se_guid_hi_id=C.song_guid_hi_id WHERE C.song_guid_lo_id=S.song_guid_lo_id AND C.song_guid_hi_id=S.song_guid_hi_id AND C.author_guid_lo_id=? AND C.author_guid_hi_id=? AND S.song_hidden=0" +
            " ORDER BY song_name"
        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(
            sql,
            listOf(author.guid!!.leastSignificantBits, author.guid!!.mostSignificantBits)
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                val song = Song()
                song.setGuid(Guid(cursor.getLong(1), cursor.getLong(0)))
                song.isSystem = cursor.getInt(2) > 0
                song.name = cursor.requireString(3)
                val sa = createSongAuthor(author, song)
                // createSongAuthor copied song.rating, which this loop never reads, so the link
                // rating from column 4 is set afterwards to replace it.
                sa.setRating(cursor.getInt(4))
                // The abusive and favourite flags are set on the song object after the link is
                // built; se_is_fav comes from the LEFT JOIN and is NULL when the song has no
                // extension row.
                song.isAbusive = cursor.getInt(5) > 0
                song.sed.isFav = cursor.getInt(6) > 0
                result.add(sa)
            }
        }
        return result
    }
}
