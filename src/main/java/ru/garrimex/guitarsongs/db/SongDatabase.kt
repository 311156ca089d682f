package ru.garrimex.guitarsongs.db

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.error.WrappedException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.db.migration.DbMigrator
import ru.garrimex.guitarsongs.db.tables.BaseTable
import ru.garrimex.guitarsongs.db.tables.DbTableAccord
import ru.garrimex.guitarsongs.db.tables.DbTableAuthor
import ru.garrimex.guitarsongs.db.tables.DbTableAuthorExt
import ru.garrimex.guitarsongs.db.tables.DbTableComment
import ru.garrimex.guitarsongs.db.tables.DbTableFolder
import ru.garrimex.guitarsongs.db.tables.DbTableHistory
import ru.garrimex.guitarsongs.db.tables.DbTableLanguage
import ru.garrimex.guitarsongs.db.tables.DbTableNews
import ru.garrimex.guitarsongs.db.tables.DbTableNickname
import ru.garrimex.guitarsongs.db.tables.DbTableOwnSongsGuids
import ru.garrimex.guitarsongs.db.tables.DbTablePlaylist
import ru.garrimex.guitarsongs.db.tables.DbTableSA
import ru.garrimex.guitarsongs.db.tables.DbTableSed
import ru.garrimex.guitarsongs.db.tables.DbTableSetting
import ru.garrimex.guitarsongs.db.tables.DbTableSong
import ru.garrimex.guitarsongs.db.tables.DbTableUrl
import ru.garrimex.guitarsongs.pref.PreferenceStore
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileNameParts
import ru.garrimex.io.FileResolver
import ru.garrimex.io.copy

/**
 * Owns songs.db inside folder. Construction only opens the wrapper and wires the tables; copying,
 * space checks and migration happen in validateDbFile.
 */
class SongDatabase (private val context: DeviceEnvironment,
                    private val assetsLoader: FileResolver,
                    private val prefManager: PreferenceStore,
                    private val analytics: AnalyticsLogger,
                    private val folder: FileEntry) {
    private val logger: Logger = analytics.logger

    /**
     * Construction throws here if the folder cannot resolve the child entry.
     */
    private val dbFile = folder.resolveChild("songs.db")!!
    private val db: SqlDatabaseWrapper = SqlDatabaseWrapper(analytics, dbFile)


    // tables
    var tableSetting: DbTableSetting by createTableDelegate()
    var tableLanguage: DbTableLanguage by createTableDelegate()
    var tableAuthor: DbTableAuthor by createTableDelegate()
    var tableAuthorExt: DbTableAuthorExt by createTableDelegate()
    var tableOwnSongsGuids: DbTableOwnSongsGuids by createTableDelegate()
    var tableSong: DbTableSong by createTableDelegate()
    var tableSed: DbTableSed by createTableDelegate()
    var tableComment: DbTableComment by createTableDelegate()
    var tableUrl: DbTableUrl by createTableDelegate()
    var tableSA: DbTableSA by createTableDelegate()
    var tablePlaylist: DbTablePlaylist by createTableDelegate()
    var tableFolder: DbTableFolder by createTableDelegate()
    var tableAccord: DbTableAccord by createTableDelegate()
    var tableNickname: DbTableNickname by createTableDelegate()
    var tableNews: DbTableNews by createTableDelegate()
    var tableHistory: DbTableHistory by createTableDelegate()

    /**
     * Must stay below the delegated table properties: initializers run in textual order, so the
     * delegates have to exist before initTables assigns them.
     */
    init {
        db.initialize(context)
        initTables()
    }


    /**
     * Each property gets its own delegate instance, so tables never share a slot.
     */
    private fun <T : BaseTable> createTableDelegate(): ReadWriteProperty<SongDatabase, T> = TableDelegate()


    private fun copyFromAssets(fileName: FileNameParts, target: FileEntry): Boolean {
        error(logger, "moveFromAssets:: " + fileName + " -> " + target.name3)

        try {
            // Both streams are closed by use even when copying throws. Only WrappedException
            // becomes error 27; anything else propagates unchanged.
            return assetsLoader.resolveFile(fileName).use { src ->
                target.openWriter(false).use { out ->
                    src.copy(out)
                }
            }
        } catch(e: WrappedException) {
            throw ErrorCodeException(27, e, "CANT_COPY_FILE")
        }
    }

    @Throws(ErrorCodeException::class)
    private fun checkDbVersion() {
        val dbMigrator = DbMigrator(prefManager, analytics)
        try {
            dbMigrator.migrate(dbMigrations(), db, tableSetting)
        } catch (err: ErrorCodeException) {
            errorWithThrowable(logger, "checkDbVersion failed", err)
            // Only 3011 and 3023 trigger replacement with the bundled copy. The second migrate is
            // outside the try, so its failure reaches the caller without this logging.
            when (err.errorCode) {
                // for these codes the db is replaced with the bundled copy and migrated again
                3011,
                3023 -> {
                    // Closed before the bundled file is written over dbFile.
                    db.close()
                    copyFromAssets(songsDbAssetName(), dbFile)
                    dbMigrator.migrate(dbMigrations(), db, tableSetting)
                }
                else -> {
                    // Every other code is reported, the db is closed, and the same exception is
                    // rethrown.
                    logException(analytics, "Exception on migrate db: ", err)
                    closeDb()
                    throw err;
                }
            }
        }
    }

    fun setTransactionSuccessful() {
        db.setTransactionSuccessful()
    }

    fun vacuum() {
        db.execSql("VACUUM")
    }

    fun hasFreeSpace(): Boolean {
        val space = dbFile.lastModified
        info(logger, "Free space available: $space bytes")
        // 10 * 1024 * 1024 = 10,485,760 bytes; exactly that value returns false.
        return space > 10*1024*1024
    }

    fun closeDb() {
        info(logger, "Close db")
        db.close()
    }

    fun openDb() {
        db.endTransaction()
    }

    fun flush() {
        db.beginTransaction()
    }

    fun validateDbFile() {
        val freeSpace: Long = folder.lastModified
        debug(logger, "Free space available: $freeSpace bytes")
        if (!folder.exists() && !folder.canRead()) {
            logError(analytics, "Open", "path=" + folder.name3)
            throw ErrorCodeException(3022)
        }
        if (!dbFile.exists()) {
            // A new file needs more than 210 MiB (220,200,960 bytes) before the bundled db is
            // copied; exactly 210 MiB is rejected. An existing file only needs 10 MiB, and exactly
            // 10 MiB passes.
            if (freeSpace <= 210L * 1024 * 1024) {
                throw ErrorCodeException(25)
            }

            copyFromAssets(songsDbAssetName(), dbFile)
        } else if (freeSpace < 10L * 1024 * 1024) {
            throw ErrorCodeException(25)
        }
        if (!dbFile.exists() || !dbFile.mkdirs()) {
            val details = "file " + dbFile.name3 + ", isExist=" + dbFile.exists() + ", isWritable=" + dbFile.mkdirs()
            logError(analytics, "DBFile", details)
            throw ErrorCodeException(26, null, details)
        }
        // Migration runs last, only after the file checks above have passed.
        checkDbVersion()
    }

    private fun initTables() {
        tableSetting = DbTableSetting(db)
        tableLanguage = DbTableLanguage(db)
        tableAuthor = DbTableAuthor(db)
        tableAuthorExt = DbTableAuthorExt(db)
        tableOwnSongsGuids = DbTableOwnSongsGuids(db)
        tableSong = DbTableSong(db)
        tableSed = DbTableSed(db)
        tableComment = DbTableComment(db)
        tableUrl = DbTableUrl(db)
        tableSA = DbTableSA(db)
        tablePlaylist = DbTablePlaylist(db)
        tableFolder = DbTableFolder(db)
        tableAccord = DbTableAccord(db)
        tableNickname = DbTableNickname(db)
        tableNews = DbTableNews(db)
        tableHistory = DbTableHistory(db)
    }

    fun dump(): ByteArray {
        return db.getJournal2()
    }

    /**
     * Yields a (name, sql) pair per schema object. SQLite stores null sql for automatic indexes,
     * so those are left out.
     */
    fun readSchema(): List<Pair<String, String>> {
        val schema = mutableListOf<Pair<String, String>>()
        var cursor: CursorWrapper? = null
        try {
            cursor = db.rawQuery("select name, sql from sqlite_master where sql is not null", null)
            while (cursor.moveToNextRow()) {
                val name = cursor.getStringOrEmpty(0)
                val sql = cursor.getStringOrEmpty(1)
                schema.add(Pair(name, sql))
            }
        } finally {
            // If rawQuery throws, cursor is still null and nothing is closed.
            cursor?.close()
        }
        return schema
    }

    companion object
}

/**
 * Holds one table per property. Reading before the first assignment throws IllegalStateException
 * naming the property; later assignments replace the held table.
 */
private class TableDelegate<T : BaseTable> : ReadWriteProperty<SongDatabase, T> {
    private var value: T? = null

    override fun getValue(thisRef: SongDatabase, property: KProperty<*>): T {
        return value ?: throw IllegalStateException(
            "Property ${property.name} should be initialized before get."
        )
    }

    override fun setValue(thisRef: SongDatabase, property: KProperty<*>, value: T) {
        this.value = value
    }
}
