/*
 * Runs inserts, updates, deletes, queries and transactions against the database file through the
 * process-wide DatabaseHelper. Each write is logged with its table and values, and query and SQL
 * failures are rethrown as error codes. initialize loads the native sqliteX library at most once
 * per process.
 */
package ru.garrimex.guitarsongs.db

import com.getkeepsafe.relinker.ReLinker
import org.sqlite.database.ExtraUtils
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteException
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.io.FileEntry
import ru.garrimex.platform.toContext

class SqlDatabaseWrapper(private val analytics: AnalyticsLogger, file: FileEntry) {
    private val logger = analytics.logger
    /**
     * getOrCreate keeps the first instance it makes, so after that the path passed here is ignored
     * and every wrapper opens the first file.
     */
    private val helper = DatabaseHelper.getOrCreate(file.path)

    /**
     * This call, setTransactionSuccessful and endTransaction act on the same writable database,
     * and changes are kept only if setTransactionSuccessful runs before endTransaction.
     */
    fun beginTransaction() {
        helper.writableDatabase.beginTransaction()
    }

    fun close() {
        helper.close()
    }

    fun delete(table: String, where: String? = null, args: List<Any>? = null): Boolean {
        logger.error("DB: delete: $table, where: $where")
        // Arguments are bound as strings via toString, and the result is true when at least one
        // row was removed.
        val count = helper.writableDatabase.delete(table, where, args?.map { it.toString() }?.toTypedArray())
        return count > 0
    }

    fun endTransaction() {
        helper.writableDatabase.endTransaction()
    }

    fun execSql(sql: String) {
        try {
            helper.writableDatabase.execSQL(sql)
        } catch (e: SQLiteException) {
            logger.error("execSQL: ${e.message}")
            throw ErrorCodeException(3002, e)
        }
    }

    val journal2: ByteArray
        get() = helper.readableDatabase.getJournal()

    fun initialize(gsContext: DeviceEnvironment) {
        // The unlocked check on the volatile flag is repeated inside the lock, so two racing
        // callers still load the library only once.
        if (initialized) return

        synchronized(this) {
            if (initialized.not()) {
                val context = gsContext.toContext()
                ReLinker.loadLibrary(context, "sqliteX")
                ExtraUtils.initialize(context, 1)
                initialized = true
            }
        }
    }

    fun insert(table: String, values: DbValues): Long {
        logger.error("DB: insert: $table, vals: $values")

        // insertOrThrow throws on a failed insert such as a constraint clash, and insertOrUpdate
        // relies on that to fall back to an update.
        return helper.writableDatabase.insertOrThrow(table, null, values.getContentValues())
    }

    fun rawQuery(sql: String, args: List<Any?>?): CursorWrapper {
        return try {
            CursorWrapper(helper.readableDatabase.rawQuery(sql, args?.map { it.toString() }?.toTypedArray()))
        } catch (e: Exception) {
            val errorString = "SDCrq:: Error $e, while compiling $sql"
            analytics.logError("rawQuery", errorString)
            throw ErrorCodeException(3023, e, "$errorString")
        }
    }

    fun setTransactionSuccessful() {
        helper.writableDatabase.setTransactionSuccessful()
    }

    fun update(table: String, values: DbValues, where: String?, args: List<Any?>? = null): Boolean {
        logger.error("DB: update: $table, where: $where, vals: $values")

        val count = helper.writableDatabase.update(table, values.getContentValues(), where, args?.map { it.toString() }?.toTypedArray())
        return count > 0
    }

    fun updateOrReplace(table: String, values: DbValues, where: String?, args: List<Any?>?): Boolean {
        logger.error("DB: update2: $table, where: $where, vals: $values")

        // CONFLICT_REPLACE makes an update that would break a unique constraint delete the
        // clashing row instead of failing.
        val itemsChanged = helper.writableDatabase.updateWithOnConflict(table, values.getContentValues(), where, args?.map { it.toString() }?.toTypedArray(), SQLiteDatabase.CONFLICT_REPLACE)
        return itemsChanged > 0
    }

    companion object {
        @Volatile
        private var initialized: Boolean = false
    }
}
