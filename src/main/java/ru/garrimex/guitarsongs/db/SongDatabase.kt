/*
 * Opens the songs SQLite file in the given folder through one shared SqlDatabaseWrapper and
 * exposes a property for each table, all built on that same wrapper. Construction initializes the
 * wrapper and creates the table objects. validateDbFile is a separate step: it makes sure the file
 * exists, copying the bundled archive when it is absent, checks size thresholds and then runs
 * migration. Migration errors 3011 and 3023 replace the file with the bundled copy and migrate
 * once more, while any other error closes the database and is rethrown. Transaction methods pass
 * straight to the wrapper, so callers must pair begin, setTransactionSuccessful and end
 * themselves.
 */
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
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.db.migration.DbMigrator
import ru.garrimex.guitarsongs.db.tables.BaseTable
import ru.garrimex.guitarsongs.db.tables.AccordTable
import ru.garrimex.guitarsongs.db.tables.AuthorTable
import ru.garrimex.guitarsongs.db.tables.AuthorExtTable
import ru.garrimex.guitarsongs.db.tables.CommentsTable
import ru.garrimex.guitarsongs.db.tables.FoldersTable
import ru.garrimex.guitarsongs.db.tables.HistoryTable
import ru.garrimex.guitarsongs.db.tables.LanguageTable
import ru.garrimex.guitarsongs.db.tables.NewsTable
import ru.garrimex.guitarsongs.db.tables.NicknameTable
import ru.garrimex.guitarsongs.db.tables.OwnSongsTable
import ru.garrimex.guitarsongs.db.tables.PlaylistTable
import ru.garrimex.guitarsongs.db.tables.SongRepository
import ru.garrimex.guitarsongs.db.tables.SongExtTable
import ru.garrimex.guitarsongs.db.tables.SettingTable
import ru.garrimex.guitarsongs.db.tables.SongTable
import ru.garrimex.guitarsongs.db.tables.UrlTable
import ru.garrimex.guitarsongs.pref.PreferenceStore
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileNameParts
import ru.garrimex.io.FileResolver
import ru.garrimex.io.copy

class SongDatabase (private val context: DeviceEnvironment,
                    private val assetsLoader: FileResolver,
                    private val prefManager: PreferenceStore,
                    private val analytics: AnalyticsLogger,
                    private val folder: FileEntry) {
    private val logger: Logger = analytics.logger

    /**
     * The `!!` makes construction throw NullPointerException when resolveChild returns null.
     */
    private val dbFile = folder.resolveChild("songs.db")!!
    private val db: SqlDatabaseWrapper = SqlDatabaseWrapper(analytics, dbFile)


    // tables
    var settings: SettingTable by createTableDelegate()
    /**
     * Each table property is backed by a TableDelegate, so reading one before initTables has
     * assigned it throws IllegalStateException.
     */
    internal var langs: LanguageTable by createTableDelegate()
    var authors: AuthorTable by createTableDelegate()
    var syncRecords: AuthorExtTable by createTableDelegate()
    internal var ownSongGuids: OwnSongsTable by createTableDelegate()
    var songs: SongTable by createTableDelegate()
    var seds: SongExtTable by createTableDelegate()
    var comments: CommentsTable by createTableDelegate()
    var urls: UrlTable by createTableDelegate()
    var authorToSong: SongRepository by createTableDelegate()
    var playlist: PlaylistTable by createTableDelegate()
    var libraryFolders: FoldersTable by createTableDelegate()
    var accords: AccordTable by createTableDelegate()
    internal var nicknames: NicknameTable by createTableDelegate()
    internal var newsHistory: NewsTable by createTableDelegate()
    var opensHistory: HistoryTable by createTableDelegate()

    /**
     * The wrapper is initialized before initTables, so every table object is built against an
     * already initialized wrapper.
     */
    init {
        db.initialize(context)
        initTables()
    }


    /**
     * Each call returns a new TableDelegate, so every property keeps its own value slot.
     */
    private fun <T : BaseTable> createTableDelegate(): ReadWriteProperty<SongDatabase, T> = TableDelegate()


    /**
     * The return value is whatever the stream copy returns. A WrappedException is rethrown as
     * error code 27 with the original as cause, and other exceptions propagate unchanged.
     */
    private fun copyFromAssets(fileName: FileNameParts, target: FileEntry): Boolean {
        logger.error("moveFromAssets:: " + fileName + " -> " + target.path)

        try {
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
            // Migration uses the settings table, so this depends on initTables having already run
            // in the constructor.
            dbMigrator.migrate(dbMigrations(), db, settings)
        } catch (err: ErrorCodeException) {
            logger.errorWithThrowable("checkDbVersion failed", err)
            // Any failure of the second migrate call inside the recovery branch is not caught here
            // and propagates to the caller.
            when (err.errorCode) {
                // for these codes the db is replaced with the bundled copy and migrated again
                3011,
                3023 -> {
                    // The wrapper is closed before the file underneath it is overwritten with the
                    // bundled copy.
                    db.close()
                    copyFromAssets(songsDbAssetName(), dbFile)
                    dbMigrator.migrate(dbMigrations(), db, settings)
                }
                else -> {
                    analytics.logException("Exception on migrate db: ", err)
                    // For any other code the database is left closed, so the caller receives the
                    // error with no open connection.
                    close()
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
        logger.info("Free space available: $space bytes")
        // Returns true only when the value is strictly above 10 MiB, which is 10,485,760.
        return space > 10*1024*1024
    }

    fun close() {
        logger.info("Close db")
        db.close()
    }

    fun endTransaction() {
        db.endTransaction()
    }

    fun beginTransaction() {
        db.beginTransaction()
    }

    /**
     * This reports only that the file is present, not that its schema is current.
     */
    fun isDatabaseCreated(): Boolean = dbFile.exists()

    private fun songsDbAssetName(): FileNameParts = context.songArchive

    private fun dbMigrations(): Localizer = context.localizer

    /**
     * The order of steps is folder check, then file presence and size, then migration. Each
     * failure is reported as an ErrorCodeException carrying codes 3022, 25, 26 or a code from
     * migration.
     */
    fun validateDbFile() {
        val freeSpace: Long = folder.lastModified
        logger.debug("Free space available: $freeSpace bytes")
        // Throws only when the folder both does not exist and cannot be read. A folder that fails
        // just one of these checks passes.
        if (!folder.exists() && !folder.canRead()) {
            analytics.logError("Open", "path=" + folder.path)
            throw ErrorCodeException(3022)
        }
        if (!dbFile.exists()) {
            // Copying needs strictly more than 210 MiB, which is 220,200,960. An existing file
            // fails only below 10 MiB, so exactly 10,485,760 passes.
            if (freeSpace <= 210L * 1024 * 1024) {
                throw ErrorCodeException(25)
            }

            copyFromAssets(songsDbAssetName(), dbFile)
        } else if (freeSpace < 10L * 1024 * 1024) {
            throw ErrorCodeException(25)
        }
        if (!dbFile.exists() || !dbFile.mkdirs()) {
            val details = "file " + dbFile.path + ", isExist=" + dbFile.exists() + ", isWritable=" + dbFile.mkdirs()
            analytics.logError("DBFile", details)
            throw ErrorCodeException(26, null, details)
        }
        // Migration runs last, only once the file is known to be present.
        checkDbVersion()
    }

    /**
     * Every table receives the same wrapper, so they share its connection and its transaction
     * state.
     */
    private fun initTables() {
        settings = SettingTable(db)
        langs = LanguageTable(db)
        authors = AuthorTable(db)
        syncRecords = AuthorExtTable(db)
        ownSongGuids = OwnSongsTable(db)
        songs = SongTable(db)
        seds = SongExtTable(db)
        comments = CommentsTable(db)
        urls = UrlTable(db)
        authorToSong = SongRepository(db)
        playlist = PlaylistTable(db)
        libraryFolders = FoldersTable(db)
        accords = AccordTable(db)
        nicknames = NicknameTable(db)
        newsHistory = NewsTable(db)
        opensHistory = HistoryTable(db)
    }

    fun readDbBytes(): ByteArray {
        return db.journal2
    }

    /**
     * Rows are collected in the order sqlite_master returns them. Entries whose sql is null, such
     * as automatic indexes, are excluded by the query.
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
            // The cursor is closed even if iteration throws. If rawQuery itself throws, the cursor
            // is still null and nothing is closed.
            cursor?.close()
        }
        return schema
    }

    companion object
}

/**
 * Holds a single nullable value per property. It never clears that value, and a later set simply
 * replaces it.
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
