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

    /**
     * The tables come with the bundled copy and DbMigrator brings them up to date, keyed by the
     * version in GS_SETTING; this version only marks the file as opened by the app.
     */
    override fun onCreate(database: SQLiteDatabase) {
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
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
