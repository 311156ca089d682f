/*
 * Keeps per-record sync state in GS_AUTHOR_EXT: a GUID stored as two long columns (hi and lo), a
 * removed flag and a sync timestamp. updateState writes a row through buildRecordValues, which
 * adds the GUID columns on top of the removed and sync columns from buildStateValues.
 * listUnsynced, listRemoved and findMaxSync read those columns back. markAllUnsynced sets every
 * sync value to 0, so every row then appears in listUnsynced. Each public method calls checkOpen
 * before it touches the inherited connection.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SyncRecord
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper

class AuthorExtTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    /**
     * Reads the GUID columns without checking their indexes, but reads removed and sync only when
     * the cursor has those columns; when a column is missing, that field keeps the SyncRecord
     * default. Any exception raised while reading is wrapped in ErrorCodeException with code 3003.
     */
    @Throws(ErrorCodeException::class)
    private fun readAuthorExt(cursor: CursorWrapper): SyncRecord {
        val entity = SyncRecord()
        try {
            val guidHiIndex = cursor.getColumnIndex("ae_guid_hi_id")
            val guidLoIndex = cursor.getColumnIndex("ae_guid_lo_id")
            entity.guid = Guid(
                cursor.getLong(guidHiIndex),
                cursor.getLong(guidLoIndex)
            )
            val removedIndex = cursor.getColumnIndex("ae_removed")
            if (removedIndex >= 0) {
                entity.removed = cursor.getInt(removedIndex) > 0
            }
            val syncIndex = cursor.getColumnIndex("ae_sync")
            if (syncIndex >= 0) {
                entity.syncTime = cursor.getLong(syncIndex)
            }
        } catch (e: Exception) {
            throw ErrorCodeException(3003,
                e)
        }
        return entity
    }

    /**
     * The GUID is split the same way readAuthorExt joins it: mostSignificantBits goes to
     * ae_guid_hi_id and leastSignificantBits to ae_guid_lo_id.
     */
    private fun buildRecordValues(guid: Guid, removed: Boolean, syncTime: Long): DbValues {
        val values = buildStateValues(removed, syncTime)
        values.putLong("ae_guid_lo_id", guid.leastSignificantBits)
        values.putLong("ae_guid_hi_id", guid.mostSignificantBits)
        return values
    }

    private fun buildStateValues(removed: Boolean, syncTime: Long): DbValues {
        val values = DbValues()
        // The flag is stored as an integer, and readAuthorExt treats any value above 0 as removed.
        values.putInteger("ae_removed", boolToInt(removed))
        values.putLong("ae_sync", syncTime)
        return values
    }

    fun delete(guid: Guid): Boolean {
        checkOpen()
        // The two GUID halves are written into the WHERE text as decimal longs, so a row must
        // match both halves to be deleted.
        val where = ("ae_guid_lo_id=" + guid.leastSignificantBits
                + " AND "
                + "ae_guid_hi_id=" + guid.mostSignificantBits)
        return connection.delete("GS_AUTHOR_EXT", where, null)
    }

    @Throws(ErrorCodeException::class)
    fun listUnsynced(): MutableList<SyncRecord> {
        checkOpen()
        val result: MutableList<SyncRecord> = ArrayList()
        // A sync value of 0 marks a row as unsynced, which is the value markAllUnsynced writes.
        val sql = "SELECT * FROM GS_AUTHOR_EXT WHERE ae_sync=0"
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                result.add(readAuthorExt(cursor))
            }
        }
        return result
    }

    /**
     * Returns only the GUIDs of rows whose removed flag is exactly 1, without building SyncRecord
     * objects.
     */
    fun listRemoved(): MutableList<Guid> {
        checkOpen()
        val result: MutableList<Guid> = ArrayList<Guid>()
        val sql =
            "SELECT * FROM GS_AUTHOR_EXT WHERE ae_removed=1"

        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow()) {
                val hiIndex = cursor.getColumnIndex("ae_guid_hi_id")
                val loIndex = cursor.getColumnIndex("ae_guid_lo_id")
                result.add(Guid(cursor.getLong(hiIndex),
                    cursor.getLong(loIndex)))
            }
        }
        return result
    }

    /**
     * Returns the largest ae_sync value, or 0 when the cursor has no row.
     */
    fun findMaxSync(): Long {
        checkOpen()
        val sql = "SELECT MAX(ae_sync) FROM GS_AUTHOR_EXT"
        connection.rawQuery(sql, null).use { cursor ->
            return if (cursor.moveToNextRow()) cursor.getLong(0) else 0
        }
    }
    /**
     * Always inserts a new row and never updates an existing one. Success means the connection
     * returned a row id above 0.
     */
    fun updateState(guid: Guid, removed:Boolean, syncTime: Long) : Boolean
    {
        checkOpen()
        val rowId= connection.insert("GS_AUTHOR_EXT", buildRecordValues(guid, removed, syncTime))
        return rowId >0
    }
    fun markAllUnsynced(): Boolean {
        checkOpen()
        val values = DbValues()
        values.putInteger("ae_sync", 0)
        // A null WHERE clause makes the update apply to every row in the table.
        return connection.update("GS_AUTHOR_EXT", values, null, null)
    }
    companion object{
    }
}
