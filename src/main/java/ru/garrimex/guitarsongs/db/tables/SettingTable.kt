/*
 * Keeps application settings in GS_SETTING as rows holding an integer _id, taken from a
 * SyncSetting code, and a single val column. getSetting is the base lookup and throws
 * ErrorCodeException 3033 when no row exists. The typed getters catch that exception and return
 * fallbacks, while setSettingLong turns it into an insert. setLastSyncDate and
 * setLastSyncSongsCount do not catch it, so their row must already exist.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.entities.Setting
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.getStringOrEmpty

/** Локальное хранилище настроек приложения (GS_SETTING). */
class SettingTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    @Throws(ErrorCodeException::class)
    private fun readSetting(c: CursorWrapper): Setting = try {
        // The stored _id is mapped back to its enum through SyncSetting.fromCode; a failure there
        // or while reading val becomes ErrorCodeException 3003.
        Setting(SyncSetting.fromCode(c.getInt(c.getColumnIndex("_id"))), c.getStringOrEmpty(c.getColumnIndex("val")))
    } catch (e: Exception) {
        throw ErrorCodeException(3003, e)
    }
    private fun buildValues(t: Setting): DbValues =
        DbValues().apply { putInteger("_id", t.getId().code); putString("val", t.getValStr()) }

    // ── Чтение ────────────────────────────────────────────────────────────────

    @Throws(ErrorCodeException::class)
    fun getSetting(type: SyncSetting): Setting {
        checkOpen()
        connection.rawQuery("SELECT * FROM GS_SETTING WHERE _id=?", listOf(type.code)).use { c ->
            if (!c.moveToNextRow()) throw ErrorCodeException(3033)
            return readSetting(c)
        }
    }

    // ── Запись ────────────────────────────────────────────────────────────────

    fun setSettingLong(key: SyncSetting, l: Long) {
        val t = try {
            getSetting(key)
        } catch (b: ErrorCodeException) {
            // Any ErrorCodeException from getSetting, including a read failure, leads to this
            // insert, and the method then returns without updating.
            connection.insert("GS_SETTING", DbValues().apply { putInteger("_id", key.code); putLong("val", l) })
            return
        }
        t.setLongValue(l)
        updateSetting(t)
    }

    fun updateSetting(setting: Setting): Boolean {
        checkOpen()
        // The row is matched by the setting's own code, so the _id written by buildValues is the
        // same value it is matched on.
        return connection.update("GS_SETTING", buildValues(setting), "_id=${setting.getId().code}", null)
    }

    fun clearSettings(): Boolean {
        checkOpen()
        // Removes every row except the one with _id 1.
        return connection.delete("GS_SETTING", "_id<>1", null)
    }

    // ── Удобные геттеры (значения по умолчанию, если настройка не найдена) ──────────

    fun getSettingLong(key: SyncSetting): Long {
        return try { getSetting(key).toLong() }
        catch (b: ErrorCodeException) {
            // A missing key falls back to the stored EServerSyncSongsTime value, and if that is
            // missing too, the second call returns 2. The recursion goes at most one level deep.
            if (key != SyncSetting.EServerSyncSongsTime) getSettingLong(SyncSetting.EServerSyncSongsTime)
            else 2L
        }
    }

    fun getLastSyncDate(): Int {
        return try { getSetting(SyncSetting.ELastSyncDate).toInt() }
        catch (b: ErrorCodeException) { 0 }
    }

    fun getLastSyncSongsCount(): Int {
        return try { getSetting(SyncSetting.ELastSyncSongsCount).toInt() }
        catch (b: ErrorCodeException) { 200 }
    }

    @Throws(ErrorCodeException::class)
    fun setLastSyncDate(i: Int) {
        getSetting(SyncSetting.ELastSyncDate).also { t -> t.setIntValue(i); updateSetting(t) }
    }

    @Throws(ErrorCodeException::class)
    fun setLastSyncSongsCount(i: Int) {
        getSetting(SyncSetting.ELastSyncSongsCount).also { t -> t.setIntValue(i); updateSetting(t) }
    }
}
