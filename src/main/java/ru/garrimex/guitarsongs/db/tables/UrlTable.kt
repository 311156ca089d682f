/*
 * Stores and reads the URLs linked to songs in the GS_URLS table. Each row carries the owning
 * song's Guid split into two long columns, plus its own integer url_id. readUrl and toValues
 * convert between cursor rows and SongUrl objects, and the public methods call checkOpen before
 * touching the connection.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongUrl
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

class UrlTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    companion object {
        private const val TABLE_NAME = "GS_URLS"
        private const val GUID_LO_ID_KEY = "url_guid_lo_id"
        private const val GUID_HI_ID_KEY = "url_guid_hi_id"

        /**
         * Binds the low half first and the high half second, and sorts the URLs of one song by
         * title.
         */
        private const val SELECT_URLS =
            "SELECT * FROM $TABLE_NAME WHERE $GUID_LO_ID_KEY=? AND $GUID_HI_ID_KEY=?" +
                    " ORDER BY url_title"
    }

    /**
     * The guid halves and url_url are required; url_id, url_modified and url_title are read only
     * when present. Any failure is rethrown as ErrorCodeException(3003).
     */
    private fun readUrl(cursor: CursorWrapper): SongUrl {
        val result = SongUrl()
        try {
            var idx = cursor.getColumnIndex(GUID_HI_ID_KEY)
            val guidHi = cursor.getLong(idx)
            idx = cursor.getColumnIndex(GUID_LO_ID_KEY)
            val guidLo = cursor.getLong(idx)
            result.songGuid = Guid(guidHi, guidLo)

            idx = cursor.getColumnIndex("url_url")
            result.url = cursor.requireString(idx)

            idx = cursor.getColumnIndex("url_id")
            if (idx >= 0) {
                result.id = cursor.getInt(idx)
            }

            idx = cursor.getColumnIndex("url_modified")
            if (idx >= 0) {
                result.modified = cursor.getLong(idx)
            }

            idx = cursor.getColumnIndex("url_title")
            if (idx >= 0) {
                result.title = cursor.requireString(idx)
            }
        } catch (e: Exception) {
            throw ErrorCodeException(3003, e)
        }
        return result
    }

    /**
     * Requires songGuid to be non-null; url_id is written from song.id as it stands.
     */
    private fun toValues(song: SongUrl): DbValues {
        return DbValues().apply {
            val guid = song.songGuid!!
            putInteger("url_id", song.id)
            putLong(GUID_LO_ID_KEY, guid.leastSignificantBits)
            putLong(GUID_HI_ID_KEY, guid.mostSignificantBits)
            putLong("url_modified", song.modified)
            putString("url_url", song.url)
            putString("url_title", song.title)
        }
    }

    fun deleteById(id: Int): Boolean {
        checkOpen()
        // Ids of zero or below fail checkCondition before any delete runs.
        checkCondition(id > 0)
        return connection.delete(TABLE_NAME, "url_id=" + id, null)
    }

    /**
     * Removes every URL attached to the given song, using bound arguments rather than literals
     * built into the where clause.
     */
    fun deleteBySong(guid: Guid): Boolean {
        checkOpen()
        return connection.delete(
            TABLE_NAME, "$GUID_LO_ID_KEY=? AND $GUID_HI_ID_KEY=?",
            listOf(guid.leastSignificantBits, guid.mostSignificantBits)
        )
    }

    fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete(TABLE_NAME, null, null)
    }

    fun getAllByGuid(guid: Guid): List<SongUrl> {
        checkOpen()
        val results = mutableListOf<SongUrl>()
        connection.rawQuery(
            SELECT_URLS,
            listOf(guid.leastSignificantBits, guid.mostSignificantBits)
        ).use { cursor ->
            while (cursor.moveToNextRow()) {
                results.add(readUrl(cursor))
            }
        }
        return results
    }

    /**
     * Throws ErrorCodeException(3031) only when the count query returns no row.
     */
    fun count(): Int {
        checkOpen()
        connection.rawQuery("SELECT count(*) FROM $TABLE_NAME", null).use { cursor ->
            if (cursor.moveToNextRow()) {
                return cursor.getInt(0)
            }
        }
        throw ErrorCodeException(3031)
    }

    fun insert(urlData: SongUrl): Long {
        checkOpen()
        // Checked here so that the songGuid dereference in toValues cannot throw for a missing
        // guid.
        checkCondition(urlData.songGuid != null)
        val values = toValues(urlData)
        return connection.insert(TABLE_NAME, values)
    }
}
