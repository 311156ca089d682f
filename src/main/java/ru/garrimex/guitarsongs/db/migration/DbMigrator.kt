/*
 * Upgrades the stored database one schema version at a time until it reaches 41. migrate reads the
 * current version from the settings table and logs it. It then runs every later step in ascending
 * order. Each step calls a helper that acts only when given its exact version number.
 * saveDbVersion then records that version in GS_SETTING before the next step starts, so a later
 * run skips steps already recorded. Versions below 35 are first handed to DbMigrator2.
 */
package ru.garrimex.guitarsongs.db.migration

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logStatistic
import ru.garrimex.guitarsongs.core.entities.enums.SyncSetting
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.insertOrUpdate
import ru.garrimex.guitarsongs.db.tables.SettingTable
import ru.garrimex.guitarsongs.pref.PreferenceStore

class DbMigrator(private val prefManager: PreferenceStore, private val analytics: AnalyticsLogger) {
    private val logger = analytics.getLogger()
    /**
     * Built lazily, so DbMigrator2 is created only when the stored version is below 35.
     */
    private val accordTable by lazy {DbMigrator2(prefManager, analytics)}

    /**
     * Writes one row of the key/value settings table, keyed by the setting's code. insertOrUpdate
     * creates the row if it does not exist yet.
     */
    private fun saveSetting(dbConnection: SqlDatabaseWrapper, settingName: SyncSetting, value: Int) {
        val values =  DbValues()
        values.putInteger("_id", settingName.code)
        values.putInteger("val", value)
        dbConnection.insertOrUpdate("GS_SETTING", values)
    }

    /**
     * Removes comments whose entire text is a single soft hyphen (U+00AD).
     */
    private fun deleteSoftHyphenComments(dbConnection: SqlDatabaseWrapper, version: Int) {
        if (version == 41) {
            dbConnection.execSql("DELETE FROM GS_COMMENTS WHERE comment_text='\u00AD'")
        }
    }

    /**
     * Uses a plain update matched on the EDbVersion code, so it changes only an existing row. It
     * never creates one, unlike saveSetting.
     */
    private fun saveDbVersion(dbConnection: SqlDatabaseWrapper, version: Int) {
        val values =  DbValues()
        values.putInteger("_id", SyncSetting.EDbVersion.code)
        values.putInteger("val", version)
        dbConnection.update("GS_SETTING", values, "_id=?",
            listOf(SyncSetting.EDbVersion.code))
    }

    private fun createOwnSongsTable(dbConnection: SqlDatabaseWrapper, version: Int) {
        if (version == 36) {
            // The two guid halves form the key, and "on conflict replace" makes a second insert of
            // the same pair overwrite the first row.
            dbConnection.execSql("CREATE TABLE GS_OWN_SONGS (os_guid_hi_id INTEGER NOT NULL, os_guid_lo_id INTEGER NOT NULL, os_sync INTEGER NOT NULL, PRIMARY KEY (os_guid_hi_id,os_guid_lo_id) on conflict replace)")
        }
    }

    private fun addMetronomePeriodColumn(dbConnection: SqlDatabaseWrapper, version: Int) {
        if (version == 37) {
            dbConnection.execSql("ALTER TABLE GS_SONG_EXT ADD COLUMN se_metronome_period INTEGER")
        }
    }

    private fun migrateSyncSettings(dbConnection: SqlDatabaseWrapper, version: Int) {
        if (version == 40) {
            // Copies sync state from preferences into GS_SETTING. A missing preference falls back
            // to 0 for the date and 200 for the count.
            val lastSync = prefManager.getInt("ELastSyncDate", 0)
            val lastSyncCount = prefManager.getInt("ELastSyncCount", 200)
            saveSetting(dbConnection, SyncSetting.ELastSyncDate, lastSync)
            saveSetting(dbConnection, SyncSetting.ELastSyncSongsCount, lastSyncCount)
        }
    }

    private fun migrateSongsTable(dbConnection: SqlDatabaseWrapper, version: Int) {
        if (version == 38) {
            // The index is dropped before the column rename, and IF EXISTS keeps this step from
            // failing when the index is absent.
            dbConnection.execSql("DROP INDEX IF EXISTS I_LHA")
            dbConnection.execSql("ALTER TABLE GS_SONGS2 RENAME COLUMN song_lang_id TO song_marker")
        }
        else if (version == 39) {
            // Only rows whose duration is exactly 0 get the value 130. Other durations are kept.
            dbConnection.execSql("UPDATE GS_SONGS2 SET duration=130 WHERE duration=0")
        }
    }

    fun migrate(
        localizer: Localizer,
        dbConnection: SqlDatabaseWrapper,
        tableSetting: SettingTable
    ) {
        // Stays a local copy. After DbMigrator2 runs it still holds the old value, so a version of
        // 30 still passes every check from 36 up.
        var version = tableSetting.getSetting(SyncSetting.EDbVersion).toInt()
        analytics.logStatistic("DBver", "v=$version")
        if (version < 35) {
            logger.error("Migrate DB to version 35")
            accordTable.migrate(localizer, dbConnection, tableSetting)
        }
        if (version < 36) {
            logger.error("Migrate DB to version 36")
            createOwnSongsTable(dbConnection, 36)
            saveDbVersion(dbConnection, 36)
            version = 36
        }
        if (version < 37) {
            logger.error("Migrate DB to version 37")
            addMetronomePeriodColumn(dbConnection, 37)
            saveDbVersion(dbConnection, 37)
            version = 37
        }
        if (version < 38) {
            logger.error("Migrate DB to version 38")
            migrateSongsTable(dbConnection, 38)
            saveDbVersion(dbConnection, 38)
            version = 38
        }
        if (version < 39) {
            logger.error("Migrate DB to version 39")
            migrateSongsTable(dbConnection, 39)
            saveDbVersion(dbConnection, 39)
            version = 39
        }
        if (version < 40) {
            logger.error("Migrate DB to version 40")
            migrateSyncSettings(dbConnection, 40)
            saveDbVersion(dbConnection, 40)
            version = 40
        }
        if (version < 41) {
            logger.error("Migrate DB to version 41")
            deleteSoftHyphenComments(dbConnection, 41)
            saveDbVersion(dbConnection, 41)
            version = 41
        }
        // Also throws when the stored version is already above 41, because no step lowers it.
        if (version != 41) throw ErrorCodeException(3009, null, "Version $version != 41")
    }

    companion object
}
