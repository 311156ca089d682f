package ru.garrimex.guitarsongs.db

import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

/**
 * Helper class that manages database creation and the version.
 */
internal class DatabaseHelper(path: String) : SQLiteOpenHelper(path, 16) {

    /**
     * Runs on every open, before create or upgrade, so WAL applies to each connection.
     */
    override fun onConfigure(database: SQLiteDatabase?) {
        super.onConfigure(database)
        setWriteAheadLoggingEnabled(true)
    }

    companion object {
        @Volatile
        private var instance: DatabaseHelper? = null

        fun getOrCreate(path: String): DatabaseHelper {
            return instance ?: synchronized(this) {
                instance ?: DatabaseHelper(path).also {
                    instance = it
                }
            }
        }
    }
}
