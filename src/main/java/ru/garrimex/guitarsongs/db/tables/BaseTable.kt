/*
 * Base for the table helpers. It holds the shared connection. checkOpen has an empty body, and
 * checkCondition throws error 3004 on false.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper

abstract class BaseTable(connection: SqlDatabaseWrapper) {
    val connection: SqlDatabaseWrapper = connection

    protected fun checkOpen() {}
    protected fun checkCondition(condition: Boolean) {
        if (!condition) throw ErrorCodeException(3004)
    }
}
