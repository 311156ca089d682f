/*
 * Tries an insert and, if it throws, updates the row matched by the one key containing _id; with
 * zero or several such keys the original exception is rethrown.
 */
package ru.garrimex.guitarsongs.db

fun SqlDatabaseWrapper.insertOrUpdate(table: String, values: DbValues) {
    try {
        this.insert(table, values)
    } catch (e: RuntimeException) {
        val idColumns = values.keys.filter { it.contains("_id") }
        if (idColumns.size == 1) {
            val idColumn = idColumns.first()
            val where = "$idColumn=?"
            val whereArgs = values.get(idColumn)!!
            this.update(table, values, where, listOf(whereArgs))
        } else throw e
    }
}
