/*
 * Stores song-to-folder links in GS_PLAYLISTS, keyed by a folder id plus a song Guid split into
 * two long columns, with a position number, a sync stamp and a removed flag. Reads turn cursor
 * rows into Playlist objects through readPlaylist, and writes build DbValues through buildValues
 * and buildStateValues. Each mark or update method writes pl_sync=0, and getUnsynced selects
 * exactly those rows, so a zero stamp marks rows still to be synced. Removal has two forms: the
 * mark methods set pl_removed=1 and keep the row, while the delete methods drop it. Each public
 * method reaches checkOpen before the connection is used.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper

/** Локальная таблица записей плейлистов (GS_PLAYLISTS). Каждая запись — песня в папке. */
class PlaylistTable(
    dbConnection: SqlDatabaseWrapper
) : BaseTable(dbConnection) {

    /**
     * A failure reading any column, such as a missing column name, is rethrown as
     * ErrorCodeException 3003 with the cause attached; the hi column is passed first to Guid,
     * matching buildValues, where hi holds mostSignificantBits.
     */
    private fun readPlaylist(c: CursorWrapper): Playlist = Playlist().also {
        try {
            it.setGuidSong(Guid(c.getLong(c.getColumnIndex("song_guid_hi_id")), c.getLong(c.getColumnIndex("song_guid_lo_id"))))
            it.setFolderId(c.getInt(c.getColumnIndex("pl_folder_id")))
            it.setNum(c.getInt(c.getColumnIndex("pl_num")))
            it.setSyncTime(c.getLong(c.getColumnIndex("pl_sync")))
            // Any positive stored value counts as removed, not only 1.
            it.setRemoved(c.getInt(c.getColumnIndex("pl_removed")) > 0)
        } catch (e: Exception) {
            throw ErrorCodeException(3003, e)
        }
    }

    /**
     * Combines the state columns with the key columns and is used only for inserts, since updates
     * change single columns through updateByKey.
     */
    private fun buildValues(folderId: Int, songGuid: Guid, num: Int, syncTime: Long, isRemoved: Boolean): DbValues =
        buildStateValues(num, syncTime, isRemoved).apply {
            putInteger("pl_folder_id", folderId)
            putLong("song_guid_lo_id", songGuid.leastSignificantBits)
            putLong("song_guid_hi_id", songGuid.mostSignificantBits)
        }

    private fun buildStateValues(num: Int, syncTime: Long, isRemoved: Boolean): DbValues =
        DbValues().apply {
            putInteger("pl_num", num)
            putLong("pl_sync", syncTime)
            // boolToInt keeps pl_removed numeric, which getByGuid's pl_removed=0 filter and
            // readPlaylist's greater-than-zero test rely on.
            putInteger("pl_removed", boolToInt(isRemoved))
        }

    // ── Чтение ────────────────────────────────────────────────────────────────

    fun getUnsynced(): List<Playlist> {
        checkOpen()
        val result = mutableListOf<Playlist>()
        // Every mark and update method in this class writes pl_sync=0, so this returns the rows
        // changed since they were last stamped.
        connection.rawQuery("SELECT * FROM GS_PLAYLISTS WHERE pl_sync=0", null).use { c ->
            while (c.moveToNextRow()) result.add(readPlaylist(c))
        }
        return result
    }

    fun maxSyncTime(): Long {
        checkOpen()
        // Returns the largest stored stamp, or 0 only when the cursor has no row.
        connection.rawQuery("SELECT MAX(pl_sync) FROM GS_PLAYLISTS", null).use { c ->
            return if (c.moveToNextRow()) c.getLong(0) else 0L
        }
    }

    /** Все записи об этой песне. [isAll]=false — только не удалённые. */
    fun getByGuid(guid: Guid, isAll: Boolean): List<Playlist> {
        checkOpen()
        // When isAll is false, rows soft-removed by markRemoved, markFolderRemoved or
        // markSongRemoved are left out. When isAll is true, they are included.
        val sql = if (!isAll)
            "SELECT * FROM GS_PLAYLISTS WHERE song_guid_lo_id=? AND song_guid_hi_id=? AND pl_removed=0"
        else
            "SELECT * FROM GS_PLAYLISTS WHERE song_guid_lo_id=? AND song_guid_hi_id=?"
        val result = mutableListOf<Playlist>()
        // The arguments follow the placeholder order, lo first and then hi.
        connection.rawQuery(sql, listOf(guid.leastSignificantBits,
                                             guid.mostSignificantBits)).use { c ->
            while (c.moveToNextRow()) result.add(readPlaylist(c))
        }
        return result
    }

    // ── Запись ────────────────────────────────────────────────────────────────

    /** Вставить запись. */
    fun insertRow(folderId: Int, songGuid: Guid, num: Int, syncTime: Long, isRemoved: Boolean): Long {
        checkOpen()
        // The Long returned by connection.insert is passed back unchanged.
        return connection.insert("GS_PLAYLISTS", buildValues(folderId, songGuid, num, syncTime, isRemoved))
    }

    /**
     * requireSongGuid is used because the key columns cannot be built without a Guid.
     */
    fun insertPlaylist(pdata: Playlist): Long =
        insertRow(pdata.getFolderId(), pdata.requireSongGuid(), pdata.getNum(), pdata.getSyncTime(), pdata.isRemoved())

    /** Удалить запись папки для одной песни немедленно. */
    fun delete(folderId: Int, songGuid: Guid): Boolean {
        checkOpen()
        // This is a hard delete. Unlike markRemoved, it leaves no row with pl_removed=1, so
        // nothing remains for getUnsynced to report.
        return connection.delete("GS_PLAYLISTS",
            "pl_folder_id=$folderId AND song_guid_lo_id=${songGuid.leastSignificantBits} AND song_guid_hi_id=${songGuid.mostSignificantBits}", null)
    }

    /** Удалить все записи об одной песне. */
    fun deleteSong(songGuid: Guid): Boolean {
        checkOpen()
        return connection.delete("GS_PLAYLISTS",
            "song_guid_lo_id=${songGuid.leastSignificantBits} AND song_guid_hi_id=${songGuid.mostSignificantBits}",
            null)
    }

    /** Удалить все записи. */
    fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_PLAYLISTS", null, null)
    }

    /** Удалить все записи папки. */
    fun deleteInFolder(folder: GsFolder): Boolean {
        checkOpen()
        // A folder id of 0 or below fails checkCondition before anything is deleted.
        checkCondition(folder.id > 0)
        return connection.delete("GS_PLAYLISTS", "pl_folder_id=${folder.id}", null)
    }

    // ── Пометка на удаление ───────────────────────────────────────────────────

    /** Пометить все записи папки как удалённые. */
    fun markFolderRemoved(folderId: Int): Boolean {
        checkOpen()
        // Soft-removes a whole folder and resets pl_sync to 0, so every affected row shows up in
        // getUnsynced.
        return connection.update(
            "GS_PLAYLISTS", DbValues().apply { putInteger("pl_sync", 0);  putInteger("pl_removed", 1) },
            "pl_folder_id=$folderId", null
        )
    }

    /** Пометить одну запись как удалённую. */
    fun markRemoved(folderId: Int, songGuid: Guid): Boolean {
        checkOpen()
        return updateByKey(folderId, songGuid, DbValues().apply { putInteger("pl_removed", 1); putInteger("pl_sync", 0) })
    }

    /** Пометить все записи об одной песне как удалённые. */
    fun markSongRemoved(songGuid: Guid): Boolean {
        checkOpen()
        return connection.update(
            "GS_PLAYLISTS", DbValues().apply { putInteger("pl_sync", 0); putInteger("pl_removed", 1) },
            "song_guid_lo_id=${songGuid.leastSignificantBits} AND song_guid_hi_id=${songGuid.mostSignificantBits}", null
        )
    }

    // ── Синхронизация ──────────────────────────────────────────────────────────

    fun markAllUnsynced(): Boolean {
        checkOpen()
        return connection.update(
            "GS_PLAYLISTS", DbValues().apply { putInteger("pl_sync", 0) }, null, null)
    }

    // ── Внутренние ────────────────────────────────────────────────────────────

    fun updatePlaylistNum(folderId: Int, songGuid: Guid, num: Int): Boolean {
        checkOpen()
        // Changing a song's position also clears pl_sync, so the new order counts as unsynced.
        return updateByKey(folderId, songGuid, DbValues().apply { putInteger("pl_num", num); putInteger("pl_sync", 0) })
    }

    /**
     * Matches on the full key of song Guid and folder id, so only rows for that one pair change.
     * It makes no checkOpen call of its own.
     */
    private fun updateByKey(folderId: Int, songGuid: Guid, values: DbValues): Boolean =
        connection.update(
            "GS_PLAYLISTS", values,
            "song_guid_lo_id=${songGuid.leastSignificantBits} AND song_guid_hi_id=${songGuid.mostSignificantBits} AND pl_folder_id=$folderId",
            null
        )

    companion object
}
