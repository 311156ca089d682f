/*
 * Maps Song objects to rows of the GS_SONGS2 table and back, and runs the lookups, counts and flag
 * updates needed on that table. Each row is keyed by a song Guid stored as two long columns, and
 * most single-row writes go through updateByGuid, which matches both halves. readSong builds a
 * Song from a cursor row and skips optional columns that are absent, so one reader serves both the
 * full and the short column lists. toValues does the reverse, and toValuesWithGuid adds the key
 * columns only for inserts. Public methods call checkOpen from BaseTable first, except save and
 * markUnmodified, which reach it through the methods they call.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.getStringOrEmpty
import ru.garrimex.guitarsongs.db.requireString

class SongTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    companion object {
        private const val TABLE_NAME = "GS_SONGS2"
        private const val SONG_GUID_LO_ID_KEY = "song_guid_lo_id"
        private const val SONG_GUID_HI_ID_KEY = "song_guid_hi_id"
        private const val SONG_MODIFIED_KEY = "song_modified"
        private const val SONG_SYSTEM_KEY = "song_system"
        private const val SONG_HIDDEN_KEY = "song_hidden"
        private const val SONG_SENDER_KEY = "sender"
        private const val SONG_MY_RATING_KEY = "my_rating"
        private const val SONG_UPLOADED_KEY = "song_uploaded"
        /**
         * Values stored in song_system; deleteNonSystem, getUnsyncedUserSongs, getMaxModified and
         * markAllUserSongsUnmodified only touch rows equal to SONG_SYSTEM_MY.
         */
        private const val SONG_SYSTEM_MY = 0
        private const val SONG_SYSTEM_ORIGINAL = 1

        private const val SELECT_FIELDS =
            "song_guid_lo_id,song_guid_hi_id,song_system,song_modified,song_hidden," +
                    "song_name,song_uploaded,my_rating," +
                    "text,comments,sender,delay,duration," +
                    "song_abusive,song_notation"

        /**
         * Leaves out text, comments, sender, delay, duration, abusive and notation; readSong
         * leaves those Song fields at their defaults when the columns are missing.
         */
        private const val SELECT_FIELDS_SHORT =
            "song_guid_lo_id,song_guid_hi_id,song_system,song_modified,song_hidden," +
                    "song_name,song_uploaded,my_rating"
    }

    /**
     * The guid and name columns are read without an index check, so every query passed here must
     * select them. Any failure while reading, including a missing required column, is rethrown as
     * ErrorCodeException(3003) with the cause attached.
     */
    private fun readSong(cursor: CursorWrapper): Song {
        val result = Song()
        try {
            val guidHiIdx = cursor.getColumnIndex("song_guid_hi_id")
            val guidLoIdx = cursor.getColumnIndex("song_guid_lo_id")
            result.setGuid(Guid(cursor.getLong(guidHiIdx), cursor.getLong(guidLoIdx)))

            result.name = cursor.requireString(cursor.getColumnIndex("song_name"))

            val textIdx = cursor.getColumnIndex("text")
            if (textIdx >= 0) {
                result.text = cursor.requireString(textIdx)
            }

            val commentsIdx = cursor.getColumnIndex("comments")
            if (commentsIdx >= 0) {
                result.comments = cursor.getStringOrEmpty(commentsIdx)
            }

            val senderIdx = cursor.getColumnIndex("sender")
            if (senderIdx >= 0) {
                result.sender = cursor.getStringOrEmpty(senderIdx)
            }

            val delayIdx = cursor.getColumnIndex("delay")
            if (delayIdx >= 0) {
                result.delay = cursor.getInt(delayIdx)
            }

            val durationIdx = cursor.getColumnIndex("duration")
            if (durationIdx >= 0) {
                result.duration = cursor.getInt(durationIdx)
            }

            val abusiveIdx = cursor.getColumnIndex("song_abusive")
            if (abusiveIdx >= 0) {
                // Flags count as true only for values above zero, so 1 reads true while 0 or a
                // negative value reads false.
                result.isAbusive = cursor.getInt(abusiveIdx) > 0
            }

            val notationIdx = cursor.getColumnIndex("song_notation")
            if (notationIdx >= 0) {
                result.notation = SongLanguage.fromCode(cursor.getInt(notationIdx))
            }

            val systemIdx = cursor.getColumnIndex("song_system")
            if (systemIdx >= 0) {
                result.isSystem = cursor.getInt(systemIdx) > 0
            }

            val modifiedIdx = cursor.getColumnIndex("song_modified")
            if (modifiedIdx >= 0) {
                result.modified = cursor.getLong(modifiedIdx)
            }

            val hiddenIdx = cursor.getColumnIndex("song_hidden")
            if (hiddenIdx >= 0) {
                result.isHidden = cursor.getInt(hiddenIdx) > 0
            }

            // Both halves must be selected and non-zero before refGuid is set; a row holding 0 in
            // either column reads back with no reference guid. For example, song_uploaded=7 and
            // my_rating=0 yields null.
            val uploadedIdx = cursor.getColumnIndex("song_uploaded")
            val ratingIdx = cursor.getColumnIndex("my_rating")
            if (ratingIdx >= 0 && uploadedIdx >= 0) {
                val uploaded = cursor.getLong(uploadedIdx)
                val rating = cursor.getLong(ratingIdx)
                if (rating != 0L && uploaded != 0L) {
                    result.refGuid = Guid(uploaded, rating)
                }
            }
        } catch (e: Exception) {
            throw ErrorCodeException(3003, e)
        }
        return result
    }

    /**
     * Reads one row of the getTopSenders grouping; the cnt column is optional, so a cursor without
     * it yields a Sender with only a name.
     */
    private fun readSenderStat(cursor: CursorWrapper): Sender {
        val result = Sender()
        try {
            result.setName(cursor.getStringOrEmpty(cursor.getColumnIndex("sender")))
            val idx = cursor.getColumnIndex("cnt")
            if (idx >= 0) {
                result.setSongsCount(cursor.getInt(idx))
            }
        } catch (e: Exception) {
            throw ErrorCodeException(3003, e)
        }
        return result
    }

    /**
     * Used only by insert, which checks that song.guid is not null before this runs; updates use
     * toValues so that the key columns are never rewritten.
     */
    private fun toValuesWithGuid(song: Song): DbValues =
        toValues(song).also {
            val guid = song.guid!!
            it.putLong("song_guid_lo_id", guid.leastSignificantBits)
            it.putLong("song_guid_hi_id", guid.mostSignificantBits)
        }

    private fun toValues(song: Song) = DbValues().apply {
        putString("song_name", song.name)
        putString("text", song.text)
        putString("comments", song.comments)
        putString("sender", song.sender)
        putInteger("delay", song.delay)
        putInteger("song_marker", song.qualityMarker)
        putInteger("song_system", boolToInt(song.isSystem))
        putInteger("duration", song.duration)
        putInteger("song_abusive", boolToInt(song.isAbusive))
        putInteger("song_notation", song.notation.code)
        putInteger("song_hidden", boolToInt(song.isHidden))
        putLong("song_modified", song.modified)
        // The reference guid is kept in the song_uploaded (high) and my_rating (low) columns
        val refGuid = song.refGuid
        // A null refGuid is written as 0 in both columns, which readSong reads back as null.
        val refLo = refGuid?.leastSignificantBits ?: 0L
        val refHi = refGuid?.mostSignificantBits ?: 0L
        putLong("song_uploaded", refHi)
        putLong("my_rating", refLo)
    }

    /**
     * The where clause is built by concatenating the two Long halves, so negative halves appear as
     * negative numeric literals such as song_guid_lo_id=-5.
     */
    private fun updateByGuid(guid: Guid, values: DbValues): Boolean {
        return connection.update(
            TABLE_NAME, values, SONG_GUID_LO_ID_KEY + "=" + guid.leastSignificantBits + " AND " +
                    SONG_GUID_HI_ID_KEY + "=" + guid.mostSignificantBits, null
        )
    }

    fun updateModified(songGuid: Guid, modified: Long): Boolean {
        checkOpen()
        val values = DbValues().apply {
            putLong(SONG_MODIFIED_KEY, modified)
        }
        return updateByGuid(songGuid, values)
    }

    fun deleteByGuid(guid: Guid): Boolean {
        checkOpen()
        return connection.delete(TABLE_NAME,
            SONG_GUID_LO_ID_KEY + "=" + guid.leastSignificantBits + " AND " +
                    SONG_GUID_HI_ID_KEY + "=" + guid.mostSignificantBits, null)
    }

    fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete(TABLE_NAME, null, null)
    }

    fun deleteNonSystem(): Boolean {
        checkOpen()
        // Removes only rows marked SONG_SYSTEM_MY and keeps rows with any other song_system value.
        return connection.delete(TABLE_NAME, SONG_SYSTEM_KEY + "=" + SONG_SYSTEM_MY, null)
    }

    /**
     * Selects user songs whose song_modified is 0, the value written by markUnmodified,
     * markHiddenAndUnmodified and markAllUserSongsUnmodified.
     */
    fun getUnsyncedUserSongs(): List<Song> {
        checkOpen()
        val results = mutableListOf<Song>()
        connection.rawQuery(
            "SELECT $SELECT_FIELDS FROM $TABLE_NAME WHERE $SONG_SYSTEM_KEY=$SONG_SYSTEM_MY AND $SONG_MODIFIED_KEY=0",
            null
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                results.add(readSong(cursor))
            }
        }
        return results
    }

    fun getAllGuids(): List<Guid> {
        checkOpen()
        val results = mutableListOf<Guid>()
        connection.rawQuery(" SELECT $SONG_GUID_LO_ID_KEY,$SONG_GUID_HI_ID_KEY FROM $TABLE_NAME S", null).use { cursor ->
            while (cursor.moveToNextRow()) {
                val guidHiIdx = cursor.getColumnIndex(SONG_GUID_HI_ID_KEY)
                val guidLoIdx = cursor.getColumnIndex(SONG_GUID_LO_ID_KEY)
                if (guidHiIdx >= 0 && guidLoIdx >= 0) {
                    results.add(Guid(cursor.getLong(guidHiIdx), cursor.getLong(guidLoIdx)))
                }
            }
        }
        return results
    }

    /**
     * Returns the first matching row, or null when no row has both guid halves.
     */
    fun getByGuid(guid: Guid): Song? {
        checkOpen()
        return connection.rawQuery(
            "SELECT $SELECT_FIELDS FROM $TABLE_NAME WHERE $SONG_GUID_LO_ID_KEY=? AND $SONG_GUID_HI_ID_KEY=?",
            listOf(guid.leastSignificantBits, guid.mostSignificantBits)
        ).use { cursor ->
            if (cursor.moveToNextRow()) {
                readSong(cursor)
            } else {
                null
            }
        }
    }

    /**
     * Looks songs up by their reference guid: the low half is matched against my_rating and the
     * high half against song_uploaded, the same split that toValues writes. With withDetails false
     * the short column list is read.
     */
    fun getByRatingGuid(guid: Guid, withDetails: Boolean): Song? {
        checkOpen()
        val columns = if (withDetails) SELECT_FIELDS else SELECT_FIELDS_SHORT
        return connection.rawQuery(
            "SELECT $columns FROM $TABLE_NAME WHERE $SONG_MY_RATING_KEY=? AND $SONG_UPLOADED_KEY=?",
            listOf(guid.leastSignificantBits, guid.mostSignificantBits)
        ).use { cursor ->
            if (cursor.moveToNextRow()) {
                readSong(cursor)
            } else {
                null
            }
        }
    }

    /**
     * Only 0 and 1 add a filter; any other value counts every row, so countSongs(2) runs SELECT
     * count(*) with no where clause.
     */
    fun countSongs(system: Int): Int {
        checkOpen()
        val where = if (system == SONG_SYSTEM_MY || system == SONG_SYSTEM_ORIGINAL) {
            " WHERE $SONG_SYSTEM_KEY=$system"
        } else {
            ""
        }
        connection.rawQuery("SELECT count(*) FROM $TABLE_NAME$where", null).use { cursor ->
            if (cursor.moveToNextRow()) {
                return cursor.getInt(0)
            }
        }
        // Reached only when the count query returns no row.
        throw ErrorCodeException(3032)
    }

    /**
     * Returns 0 when the query yields no row.
     */
    fun getMaxModified(): Long {
        checkOpen()
        connection.rawQuery(
            "SELECT MAX($SONG_MODIFIED_KEY) FROM $TABLE_NAME WHERE $SONG_SYSTEM_KEY=$SONG_SYSTEM_MY",
            null
        ).use { cursor ->
            if (cursor.moveToNextRow()) {
                return cursor.getLong(0)
            }
        }
        return 0
    }

    /**
     * At most 100 senders, largest song count first. All NULL senders fall into one group, which
     * readSenderStat reads as an empty name (the default user).
     */
    fun getTopSenders(): List<Sender> {
        checkOpen()
        val results = mutableListOf<Sender>()
        connection.rawQuery(
            "SELECT $SONG_SENDER_KEY, COUNT(*) cnt FROM $TABLE_NAME GROUP BY $SONG_SENDER_KEY ORDER BY cnt DESC LIMIT 100",
            null
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                results.add(readSenderStat(cursor))
            }
        }
        return results
    }

    /**
     * Writes the guid columns together with every field from toValues and returns the result of
     * connection.insert.
     */
    fun insert(song: Song): Long {
        checkOpen()
        checkCondition(song.guid != null)
        val values = toValuesWithGuid(song)
        return connection.insert(TABLE_NAME, values)
    }

    /**
     * Tries an update by guid first and inserts only when updateSong returns false. song.guid must
     * not be null: updateSong dereferences it before insert's own check can run.
     */
    fun save(song: Song) {
        if (!updateSong(song)) {
            insert(song)
        }
    }

    fun markHidden(songGuid: Guid): Boolean {
        checkOpen()
        val values = DbValues().apply {
            putInteger(SONG_HIDDEN_KEY, 1)
        }
        return updateByGuid(songGuid, values)
    }

    fun markUnmodified(songGuid: Guid): Boolean =
        updateModified(songGuid, 0)

    /**
     * Sets both columns in one update, so the row is never left hidden while still carrying its
     * old song_modified value.
     */
    fun markHiddenAndUnmodified(songGuid: Guid): Boolean {
        checkOpen()
        val values = DbValues().apply {
            putLong(SONG_HIDDEN_KEY, 1)
            putLong(SONG_MODIFIED_KEY, 0)
        }
        return updateByGuid(songGuid, values)
    }

    /**
     * Resets song_modified on every user song at once; afterwards getUnsyncedUserSongs returns all
     * of them.
     */
    fun markAllUserSongsUnmodified(): Boolean {
        checkOpen()
        val values = DbValues().apply {
            putLong(SONG_MODIFIED_KEY, 0)
        }
        return connection.update(TABLE_NAME, values, SONG_SYSTEM_KEY + "=" + SONG_SYSTEM_MY, null)
    }

    /**
     * Rewrites every column from toValues except the guid key; throws if song.guid is null.
     */
    fun updateSong(song: Song): Boolean {
        checkOpen()
        return updateByGuid(song.guid!!, toValues(song))
    }

    /**
     * Changes only the duration column and leaves every other field of the row as stored.
     */
    fun updateDuration(song: Song): Boolean {
        checkOpen()
        val values = DbValues().apply {
            putInteger("duration", song.duration)
        }
        return updateByGuid(song.guid!!, values)
    }
}
