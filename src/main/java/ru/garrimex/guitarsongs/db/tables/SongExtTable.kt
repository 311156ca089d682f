/*
 * Holds per-song user data in GS_SONG_EXT, one row per song Guid stored as two long columns:
 * favourite flag, duration, font, rating, transpose, metronome period, audio link and notes.
 * readSongExt reads rows into SongEditData and buildValues writes them back from it; unset fields
 * become SQL NULL on write, and NULL columns are skipped on read. Writes follow an
 * update-then-insert pattern: the code treats a false result from connection.update as no matching
 * row and inserts instead. Each set method resets se_sync to 0, which is the value getUnsynced
 * selects.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.SongEditData
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.getStringOrEmpty

/**
 * Локальные пользовательские данные о песнях (GS_SONG_EXT).
 */
class SongExtTable(
    dbConnection: SqlDatabaseWrapper
) : BaseTable(dbConnection) {

    /**
     * Only the Guid columns are required. Every other column is read only when it is present in
     * the cursor, so a partial SELECT still yields an object whose remaining fields keep their
     * SongEditData defaults.
     */
    private fun readSongExt(c: CursorWrapper): SongEditData = SongEditData().also {
        try {
            it.guid = Guid(
                c.getLong(c.getColumnIndex("se_guid_hi_id")),
                c.getLong(c.getColumnIndex("se_guid_lo_id"))
            )
            c.getColumnIndex("se_is_fav").let { idx -> if (idx >= 0) it.isFav = c.getInt(idx) > 0 }
            // A NULL column means the value was never set, so the field keeps its default instead
            // of becoming 0.
            c.getColumnIndex("se_duration").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.duration = c.getInt(idx) }
            c.getColumnIndex("se_font").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.fontSize = c.getInt(idx) }
            c.getColumnIndex("se_audio_link").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.audioLink = c.getStringOrEmpty(idx) }
            c.getColumnIndex("se_my_rating").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.myRating = c.getInt(idx) }
            c.getColumnIndex("se_transpose_num").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.transposeNum = c.getInt(idx) }
            c.getColumnIndex("se_metronome_period").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.metronomePeriod = c.getInt(idx) }
            c.getColumnIndex("se_nots").let { idx -> if (idx >= 0 && !c.isNull(idx)) it.notes = c.getStringOrEmpty(idx) }
            c.getColumnIndex("se_sync").let { idx -> if (idx >= 0) it.syncTime = c.getLong(idx) }
        } catch (e: Exception) {
            // Any read failure is rethrown as ErrorCodeException 3003 with the cause attached.
            throw ErrorCodeException(3003, e)
        }
    }

    private fun buildValues(r: SongEditData): DbValues = DbValues().apply {
        putInteger("se_is_fav", boolToInt(r.isFav))
        // An unset value is stored as NULL, which readSongExt then skips, so the unset state
        // survives a round trip. For example, when isDurationUnset is true, NULL is written, and
        // the next read leaves duration at its default.
        putInteger("se_duration", if (r.isDurationUnset) null else r.duration)
        putInteger("se_transpose_num", if (r.isTransposeNumUnset) null else r.transposeNum)
        putInteger("se_metronome_period", if (r.isMetronomePeriodUnset) null else r.metronomePeriod)
        putInteger("se_my_rating", if (r.isMyRatingUnset) null else r.myRating)
        putInteger("se_font", if (r.isFontSizeUnset) null else r.fontSize)
        putString("se_audio_link", if (r.isAudioLinkEmpty) null else r.audioLink)
        putString("se_nots", if (r.isNotesEmpty) null else r.notes)
        // syncTime is written as the object holds it, so save does not by itself mark the row
        // unsynced.
        putLong("se_sync", r.syncTime)
    }
    /**
     * Adds the key columns for inserts, and the !! makes a null guid throw here.
     */
    private fun buildValuesWithGuid(r: SongEditData): DbValues = buildValues(r).apply {
        val guid = r.guid!!
        putLong("se_guid_lo_id", guid.leastSignificantBits)
        putLong("se_guid_hi_id", guid.mostSignificantBits)
    }

    // ── Чтение ────────────────────────────────────────────────────────────────

    fun findByGuid(guid: Guid): SongEditData? {
        checkOpen()
        // Returns only the first matching row, or null when the song has no row.
        connection.rawQuery(
            "SELECT * FROM GS_SONG_EXT WHERE se_guid_lo_id=? AND se_guid_hi_id=?",
            listOf(guid.leastSignificantBits, guid.mostSignificantBits)
        ).use { c -> return if (c.moveToNextRow()) readSongExt(c) else null }
    }

    fun getUnsynced(): List<SongEditData> {
        checkOpen()
        val result = mutableListOf<SongEditData>()
        connection.rawQuery(
            "SELECT * FROM GS_SONG_EXT WHERE se_sync=0", null
        ).use { c -> while (c.moveToNextRow()) result.add(readSongExt(c)) }
        return result
    }

    fun maxSyncTime(): Long {
        checkOpen()
        // Returns 0 only when the cursor has no row.
        connection.rawQuery("SELECT MAX(se_sync) FROM GS_SONG_EXT", null).use { c ->
            return if (c.moveToNextRow()) c.getLong(0) else 0L
        }
    }

    // ── Запись ────────────────────────────────────────────────────────────────

    private fun insertSongExt(r: SongEditData): Long  {
        checkOpen()
        // A null guid fails checkCondition before the values are built.
        checkCondition(r.guid != null)
        return connection.insert("GS_SONG_EXT", buildValuesWithGuid(r))
    }
    fun save(sed: SongEditData) {
        // Updates the existing row when the update reports success; otherwise it inserts the same
        // values plus the Guid columns.
        if (!tryUpdateSongExt(sed)) insertSongExt(sed) }

    private fun tryUpdateSongExt(r: SongEditData): Boolean {
        checkOpen()
        // A null guid throws on !! here, before insertSongExt's own check is reached.
        return updateByGuid(r.guid!!, buildValues(r))
    }

    /**
     * Matches on the Guid alone and makes no checkOpen call of its own.
     */
    private fun updateByGuid(songGuid: Guid, values: DbValues): Boolean =
        connection.update(
            "GS_SONG_EXT", values,
            "se_guid_lo_id=${songGuid.leastSignificantBits} AND se_guid_hi_id=${songGuid.mostSignificantBits}",
            null
        )

    fun deleteSongExt(guid: Guid): Boolean {
        checkOpen()
        return connection.delete("GS_SONG_EXT",
            "se_guid_lo_id=${guid.leastSignificantBits} AND se_guid_hi_id=${guid.mostSignificantBits}",
            null)
    }

    fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_SONG_EXT", null, null)
    }

    /**
     * Resets the favourite flag to 0, sets every optional field to NULL and clears se_sync. It
     * only updates an existing row and inserts nothing when no row matches.
     */
    fun clearUserData(songGuid: Guid) {
        updateByGuid(songGuid, DbValues().apply {
            putInteger("se_is_fav", 0)
            putInteger("se_duration", null as Int?)
            putString("se_audio_link", null as String?)
            putInteger("se_transpose_num", null as Int?)
            putInteger("se_metronome_period", null as Int?)
            putInteger("se_font", null as Int?)
            putInteger("se_my_rating", null as Int?)
            putString("se_nots", null as String?)
            putInteger("se_sync", 0)
        })
    }


    fun markAllUnsynced(): Boolean {
        // Resets every row's stamp to 0, so getUnsynced then returns the whole table.
        checkOpen()
        return connection.update(
            "GS_SONG_EXT", DbValues().apply { putInteger("se_sync", 0) }, null, null)
    }

    // ── Точечные обновления (UPSERT pattern) ──────────────────────────────────

    fun setFavorite(guid: Guid, isFav: Boolean) {
        checkOpen()
        val values = DbValues().apply { putInteger("se_is_fav", boolToInt(isFav)); putInteger("se_sync", 0) }
        // When no row is updated, the same values with the Guid added are inserted, so the new row
        // gets only this field and se_sync from this call.
        if (!updateByGuid(guid, values)) {
            insertValues(guid, values)
        }
    }
    fun setDuration(sed: SongEditData) {
        checkOpen()
        val g = sed.guid!!
        // Only se_duration and se_sync are written, and the other columns of an existing row stay
        // untouched.
        val sql = DbValues().apply { putInteger("se_duration", sed.duration); putInteger("se_sync", 0) }
        if (!updateByGuid(g, sql))
            insertValues(g, sql)
    }
    fun setTranspose(sed: SongEditData) {
        checkOpen()
        val g = sed.guid!!
        val sql = DbValues().apply { putInteger("se_transpose_num", sed.transposeNum); putInteger("se_sync", 0) }
        if (!updateByGuid(g, sql))
            insertValues(g, sql)
    }
    fun setMetronomePeriod(sed: SongEditData) {
        checkOpen()
        val g = sed.guid!!
        val sql = DbValues().apply { putInteger("se_metronome_period", sed.metronomePeriod); putInteger("se_sync", 0) }
        if (!updateByGuid(g, sql))
            insertValues(g, sql)
    }
    fun setRating(guid: Guid, rating: Int) {
        checkOpen()
        val values = DbValues().apply { putInteger("se_my_rating", rating); putInteger("se_sync", 0) }
        if (!updateByGuid(guid, values)) insertValues(guid, values)
    }
    fun setFont(sed: SongEditData) {
        checkOpen()
        val g = sed.guid!!
        val sql = DbValues().apply { putInteger("se_font", sed.fontSize); putInteger("se_sync", 0) }
        if (!updateByGuid(g, sql))
            insertValues(g, sql)
    }
    /**
     * Adds the key columns to the passed DbValues itself, so the caller's object also carries them
     * after the call.
     */
    private fun insertValues(g: Guid, v: DbValues): Long {
        checkOpen()
        v.putLong("se_guid_lo_id", g.leastSignificantBits)
        v.putLong("se_guid_hi_id", g.mostSignificantBits)
        return connection.insert("GS_SONG_EXT", v)
    }
}
