/*
 * Manages GsFolder rows in GS_FOLDERS, each holding an id, name, sync time, virtual flag and
 * removed flag. Most read methods build a SELECT and pass it to queryFolders, which maps each row
 * through readFolder; listUnsynced and findById run their own cursor loops. insert writes values
 * from folderValues, and update writes values from folderUpdateValues, keyed by folder_id. Virtual
 * folders are left out of listUnsynced, listWithCounts and resetSync, so their sync values are
 * never listed for sync or reset here. Each public method first calls checkOpen on the inherited
 * connection.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

class FoldersTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    /**
     * Reads every column, folder_count included, without checking whether the column index was
     * found. Flags are true when the stored integer is above 0. Any exception is rethrown as
     * ErrorCodeException with code 3003.
     */
    private fun readFolder(cursor: CursorWrapper): GsFolder {
        val entity = GsFolder()
        try {
            entity.id = cursor.getInt(cursor.getColumnIndex("folder_id"))
            entity.name = cursor.requireString(cursor.getColumnIndex("folder_name"))
            entity.syncTime =
                cursor.getLong(cursor.getColumnIndex("folder_sync"))
            entity.isVirtual =
                cursor.getInt(cursor.getColumnIndex("folder_virtual")) > 0
            entity.isRemoved =
                cursor.getInt(cursor.getColumnIndex("folder_removed")) > 0
            entity.count =
                cursor.getInt(cursor.getColumnIndex("folder_count"))
        } catch (e: java.lang.Exception) {
            throw ErrorCodeException(
                3003,
                e
            )
        }
        return entity
    }

    private fun folderValues(folder: GsFolder): DbValues {
        val values = DbValues()
        // An id of 0 or less leaves folder_id out of the insert, so no id value is supplied for
        // the new row.
        if (folder.id > 0)
            values.putInteger("folder_id", folder.id)
        values.putString("folder_name", folder.name)
        values.putLong("folder_sync", folder.syncTime)
        values.putInteger("folder_virtual", boolToInt(folder.isVirtual))
        values.putInteger("folder_removed", boolToInt(folder.isRemoved))
        return values
    }

    /**
     * Unlike folderValues, this never includes folder_id, so an update cannot change a row's key.
     */
    private fun folderUpdateValues(folder: GsFolder): DbValues {
        val values = DbValues()
        values.putString("folder_name", folder.name)
        values.putLong("folder_sync", folder.syncTime)
        values.putInteger(
            "folder_virtual",
            boolToInt(folder.isVirtual)
        )
        values.putInteger(
            "folder_removed",
            boolToInt(folder.isRemoved)
        )
        return values
    }

    /**
     * Runs the SQL without bound arguments and closes the cursor through use, even when readFolder
     * throws.
     */
    private fun queryFolders(sql: String): MutableList<GsFolder> {
        val result = mutableListOf<GsFolder>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow())
                result.add(readFolder(cursor))
        }
        return result
    }

    fun delete(folder: GsFolder): Boolean {
        checkOpen()
        // Only the folder's id is used to match the row; the other fields of the passed folder are
        // ignored.
        val where = ("folder_id=" + folder.id)
        return connection.delete(
            "GS_FOLDERS",
            where,
            null
        )
    }

    fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_FOLDERS", null, null)
    }

    fun listVirtual(): MutableList<GsFolder> {
        checkOpen()
        return queryFolders(
            "SELECT * FROM GS_FOLDERS WHERE folder_virtual=1 ORDER BY folder_name"
        )
    }

    fun listUnsynced(): MutableList<GsFolder> {
        checkOpen()
        // A folder counts as unsynced when its sync value is 0, which is the value resetSync
        // writes. Virtual folders are excluded.
        val sql = "SELECT * FROM GS_FOLDERS WHERE folder_sync=0 AND folder_virtual=0"
        val result = mutableListOf<GsFolder>()
        connection.rawQuery(sql, null).use { cursor ->
            while (cursor.moveToNextRow())
                result.add(readFolder(cursor))
        }
        return result
    }

    fun listWithCounts(): MutableList<GsFolder> {
        checkOpen()
        // The LEFT OUTER JOIN keeps folders that have no playlists. Because pl_removed=0 is part
        // of the join condition, removed playlist rows match nothing, and COUNT(pl_folder_id)
        // counts only non-null matches. Example: a folder with three playlist rows, one of them
        // removed, gets folder_count 2, and a folder with none gets 0. Removed and virtual folders
        // are filtered out.
        val sql = ("SELECT *, COUNT(pl_folder_id) AS folder_count FROM GS_FOLDERS"
                + " LEFT OUTER JOIN GS_PLAYLISTS ON folder_id=pl_folder_id AND pl_removed=0"
                + " WHERE folder_removed=0 AND folder_virtual=0 GROUP BY folder_id ORDER BY folder_name")
        return queryFolders(sql)
    }

    fun findById(id: Int): GsFolder? {
        checkOpen()
        // Ids of 0 or less fail the precondition before any query runs.
        checkCondition(id > 0)
        val sql = "SELECT * FROM GS_FOLDERS WHERE folder_id = ?"
        connection.rawQuery(sql, listOf(id)).use { cursor ->
            return if (cursor.moveToNextRow()) readFolder(cursor) else null
        }
    }

    fun getFoldersOfSong(songGuid: Guid): MutableList<GsFolder> {
        checkOpen()
        // A song can appear in several playlist rows of the same folder, so GROUP BY folder_id
        // collapses those rows to one row per folder. Removed folders and removed playlist rows
        // are skipped.
        val sql = ("SELECT F.* FROM GS_PLAYLISTS P, GS_FOLDERS F WHERE P.pl_folder_id=F.folder_id"
                + " AND P.song_guid_lo_id=" + songGuid.leastSignificantBits
                + " AND P.song_guid_hi_id=" + songGuid.mostSignificantBits
                + " AND F.folder_removed=0 AND P.pl_removed=0 GROUP BY folder_id ORDER BY folder_name")
        return queryFolders(sql)
    }

    /**
     * Returns the largest folder_sync over all folders, virtual ones included, or 0 when the
     * cursor has no row.
     */
    fun findMaxSync(): Long {
        checkOpen()
        val sql = "SELECT MAX(folder_sync) FROM GS_FOLDERS"
        connection.rawQuery(sql, null).use { cursor ->
            return if (cursor.moveToNextRow()) cursor.getLong(0) else 0
        }
    }

    fun insert(folder: GsFolder): Long {
        checkOpen()
        // folderValues decides whether folder_id is written, based on whether folder.id is
        // positive.
        val values = folderValues(folder)
        return connection.insert("GS_FOLDERS", values)
    }

    fun resetSync(): Boolean {
        checkOpen()
        val values = DbValues()
        values.putInteger("folder_sync", 0)
        // The folder_virtual=0 filter keeps the sync values of virtual folders unchanged.
        return connection.update("GS_FOLDERS", values, "folder_virtual=0", null)
    }

    fun update(folder: GsFolder): Boolean {
        checkOpen()
        val values = folderUpdateValues(folder)
        val where = "folder_id=" + folder.id
        return connection.update("GS_FOLDERS", values, where, null)
    }

    companion object {

    }
}
