/*
 * Stores history entries in GS_HISTORY, each pairing an author GUID and a song GUID (both split
 * into hi and lo long columns) with an integer date. The two insert overloads write rows through
 * buildValues, which adds the GUID columns to the date column from dateValues. getAll joins
 * history with GS_SA, GS_SONGS2, GS_AUTHORS2 and GS_SONG_EXT, and readEntry turns each joined row
 * into a SongAuthor holding a GsAuthor and a Song. deleteSongHistory and clearHistory remove
 * entries. Each method other than the SongAuthor overload of insert calls checkOpen first; that
 * overload delegates to the other insert.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

class HistoryTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {
    /**
     * Depends on the column names produced by getAll: the song GUID and name are read through the
     * DFSGHI, DFSGLO and DFSNM aliases, not the raw song columns. The same song Guid is set on
     * both the Song and the SongAuthor. se_is_fav is read only when the cursor has that column.
     * Any exception is rethrown as ErrorCodeException with code 3003.
     */
    private fun readEntry(cursor: CursorWrapper): SongAuthor {
        val entity = SongAuthor()
        val author = GsAuthor()
        val song = Song()
        try {
            val authorHiIndex = cursor.getColumnIndex("author_guid_hi_id")
            val authorLoIndex = cursor.getColumnIndex("author_guid_lo_id")
            val authorNameIndex = cursor.getColumnIndex("author_name")
            val langIndex = cursor.getColumnIndex("author_lang_id")
            author.guid = Guid(cursor.getLong(authorHiIndex), cursor.getLong(authorLoIndex))
            author.name = cursor.requireString(authorNameIndex)
            author.langId = cursor.getInt(langIndex)
            val songHiIndex = cursor.getColumnIndex("DFSGHI")
            val songLoIndex = cursor.getColumnIndex("DFSGLO")
            val songNameIndex = cursor.getColumnIndex("DFSNM")
            val song_guid = Guid(cursor.getLong(songHiIndex), cursor.getLong(songLoIndex))
            song.setGuid(song_guid)
            song.name = cursor.requireString(songNameIndex)
            // A song is marked as system when the stored integer is above 0.
            song.isSystem = cursor.getInt(cursor.getColumnIndex("song_system")) > 0
            entity.setAuthor(author)
            entity.song = song
            entity.setSongGuid(song_guid)
            entity.setRating(cursor.getInt(cursor.getColumnIndex("song_rating")))
            val isFavIndex=cursor.getColumnIndex("se_is_fav")
            if( isFavIndex>=0)
                song.sed.isFav=cursor.getInt(isFavIndex)>0
        } catch (e: java.lang.Exception) {
            throw ErrorCodeException(
                3003,
                e
            )
        }
        return entity
    }

    /**
     * Columns are layered onto the values from dateValues, so a history row holds the date plus
     * both GUID pairs split into lo and hi parts.
     */
    private fun buildValues(
        authorGuid: Guid,
        songGuid: Guid,
        date: Int
    ): DbValues {
        val values = dateValues(date)
        values.putLong("author_guid_lo_id", authorGuid.leastSignificantBits)
        values.putLong("author_guid_hi_id", authorGuid.mostSignificantBits)
        values.putLong("song_guid_lo_id", songGuid.leastSignificantBits)
        values.putLong("song_guid_hi_id", songGuid.mostSignificantBits)
        return values
    }

    private fun dateValues(date: Int): DbValues {
        val values = DbValues()
        values.putInteger("h_date", date)
        return values
    }

    fun deleteSongHistory(songGuid: Guid): Boolean {
        checkOpen()
        // Matches only the song GUID, so the song's entries are removed for every author.
        val where = ("song_guid_lo_id=" + songGuid.leastSignificantBits
                + " AND song_guid_hi_id=" + songGuid.mostSignificantBits)
        return connection.delete(
            "GS_HISTORY",
            where,
            null
        )
    }

    fun clearHistory(): Boolean {
        checkOpen()
        return connection.delete(
            "GS_HISTORY",
            null,
            null
        )
    }

    /**
     * Returns history rows whose author and song pair is also present in GS_SA, skipping hidden
     * authors and hidden songs. The LEFT JOIN keeps songs that have no GS_SONG_EXT row. Rows are
     * sorted by h_date from largest to smallest, and at most 200 are returned. Several h_date rows
     * for the same pair each produce their own entry.
     */
    fun getAll(): MutableList<SongAuthor> {
        checkOpen()
        // The DFS aliases must match the names readEntry looks up; renaming either side breaks
        // readEntry.
        val sql: String = " SELECT h_date," +
                "S.song_guid_lo_id AS DFSGLO," +
                "S.song_guid_hi_id AS DFSGHI," +
                "S.song_abusive," +
                "S.song_system," +
                "S.song_notation AS DFSNOT," +
                "S.song_name AS DFSNM," +
                "A.author_guid_lo_id," +
                "A.author_guid_hi_id," +
                "A.author_system," +
                "A.author_hidden," +
                "A.author_lang_id," +
                "A.author_name," +
                "song_rating," +
                "se_is_fav" +
                " FROM " +
                "GS_HISTORY H, " +
                "GS_SA C, " +
                "GS_SONGS2 S, " +
                "GS_AUTHORS2 A LEFT JOIN GS_SONG_EXT E" +
                " ON se_guid_lo_id=C.song_guid_lo_id" +
                " AND se_guid_hi_id=C.song_guid_hi_id" +
                " WHERE H.song_guid_lo_id=S.song_guid_lo_id" +
                " AND H.song_guid_hi_id=S.song_guid_hi_id" +
                " AND H.author_guid_lo_id=A.author_guid_lo_id" +
                " AND H.author_guid_hi_id=A.author_guid_hi_id" +
                " AND C.song_guid_lo_id=S.song_guid_lo_id" +
                " AND C.song_guid_hi_id=S.song_guid_hi_id" +
                " AND C.author_guid_lo_id=A.author_guid_lo_id" +
                " AND C.author_guid_hi_id=A.author_guid_hi_id" +
                " AND A.author_hidden=0" +
                " AND S.song_hidden=0" +
                " ORDER BY h_date DESC" +
                " LIMIT 200"
        val result = mutableListOf<SongAuthor>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow())
                result.add(readEntry(cursor))
        }
        return result
    }

    fun insert(authorGuid: Guid, songGuid: Guid, date: Int): Long {
        checkOpen()
        val values = buildValues(authorGuid, songGuid, date)
        return connection.insert("GS_HISTORY", values)
    }

    fun insert(csa: SongAuthor, date: Int): Long {
        // Takes the author and song GUIDs from the pair through requireAuthorGuid and
        // requireSongGuid, then delegates to the GUID overload, which performs checkOpen.
        return insert(csa.requireAuthorGuid(), csa.requireSongGuid(), date)
    }
}
