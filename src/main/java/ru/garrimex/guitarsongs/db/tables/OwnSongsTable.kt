/*
 * Records which song Guids are in GS_OWN_SONGS. Each row holds the Guid split into hi and lo
 * longs, plus an os_sync timestamp. contains and getAll read the Guid columns back, maxSyncTime
 * reads the largest stored timestamp, and setTimestamp adds a row. Every call checks that the
 * connection is open first.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper

/**
 * Data access operations for the `GS_OWN_SONGS` table.
 */
internal class OwnSongsTable(
    dbConnection: SqlDatabaseWrapper
) : BaseTable(dbConnection) {
    private fun toOwnSongValues(
        songGuid: Guid,
        sync: Long,
    ): DbValues {
        return DbValues().apply {
            putLong("os_guid_lo_id", songGuid.leastSignificantBits)
            putLong("os_guid_hi_id", songGuid.mostSignificantBits)
            putLong("os_sync", sync)
        }
    }

    /**
     * Returns true when at least one row matches both Guid halves; the selected columns are never
     * read.
     */
    internal fun contains(songGuid: Guid): Boolean {
        checkOpen()
        val cursor = connection.rawQuery(
            "SELECT os_guid_hi_id, os_guid_lo_id FROM GS_OWN_SONGS WHERE os_guid_lo_id=? AND os_guid_hi_id=?",
            listOf(songGuid.leastSignificantBits, songGuid.mostSignificantBits),
        )
        return cursor.use {
            it.moveToNextRow()
        }
    }

    internal fun clearAll(): Boolean {
        checkOpen()
        return connection.delete("GS_OWN_SONGS", null, null)
    }

    internal fun getAll(): List<Guid> {
        checkOpen()
        val resultGuids = mutableListOf<Guid>()
        // The join with GS_SONGS2 keeps only Guids that also have a matching song row, so entries
        // without one are left out of the result.
        val cursor = connection.rawQuery(
            "SELECT os_guid_hi_id, os_guid_lo_id FROM GS_OWN_SONGS W" +
                    ", GS_SONGS2 S WHERE W.os_guid_lo_id=S.song_guid_lo_id AND W.os_guid_hi_id=S.song_guid_hi_id",
            null,
        )
        cursor.use { rows ->
            while (rows.moveToNextRow()) {
                // Any failure while reading a row is rethrown as ErrorCodeException EDB_3003.
                try {
                    val hiColumn = rows.getColumnIndex("os_guid_hi_id")
                    val loColumn = rows.getColumnIndex("os_guid_lo_id")
                    resultGuids.add(Guid(rows.getLong(hiColumn), rows.getLong(loColumn)))
                } catch (exception: Exception) {
                    throw ErrorCodeException(DBErrorCodes.EDB_3003, exception)
                }
            }
        }
        return resultGuids
    }

    internal fun maxSyncTime(): Long {
        checkOpen()
        // MAX over no rows still returns one row holding NULL, so the 0L branch runs only when the
        // cursor yields no row at all.
        val cursor = connection.rawQuery("SELECT MAX(os_sync) FROM GS_OWN_SONGS", null)
        return cursor.use {
            if (it.moveToNextRow()) {
                it.getLong(0)
            } else {
                0L
            }
        }
    }

    internal fun setTimestamp(
        songGuid: Guid,
        sync: Long,
    ): Long {
        checkOpen()
        // Each call inserts a new row rather than changing an existing one for the same Guid.
        return connection.insert("GS_OWN_SONGS", toOwnSongValues(songGuid, sync))
    }
}
