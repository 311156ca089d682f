/*
 * Stores and reads GsNews rows in GS_NEWS, keyed by news_group. readNews turns a cursor row into
 * an object, and the two DbValues builders turn objects into column values. Inserts include
 * news_group, while updates leave it out and select the row by news_group in the where text.
 * Lookups return at most one row and give null when none matches. Every operation calls checkOpen
 * first.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.getStringOrEmpty
import ru.garrimex.guitarsongs.db.requireString

/**
 * Data access operations for the `GS_NEWS` table.
 */
internal class NewsTable(
    dbConnection: SqlDatabaseWrapper
) : BaseTable(dbConnection) {
    /**
     * Columns are found by name because the queries use SELECT *. news_text is read through
     * requireString, while the two URLs go through getStringOrEmpty. Any failure becomes
     * ErrorCodeException EDB_3003.
     */
    private fun readNews(cursor: CursorWrapper): GsNews {
        val news = GsNews()
        try {
            news.groupId = cursor.getInt(cursor.getColumnIndex("news_group"))
            news.text = cursor.requireString(cursor.getColumnIndex("news_text"))
            news.url1 = cursor.getStringOrEmpty(cursor.getColumnIndex("news_url1"))
            news.url2 = cursor.getStringOrEmpty(cursor.getColumnIndex("news_url2"))
            // A stored value above zero means read.
            news.isReaded = cursor.getInt(cursor.getColumnIndex("news_readed")) > 0
            news.langId = cursor.getInt(cursor.getColumnIndex("news_lang"))
            return news
        } catch (exception: Exception) {
            throw ErrorCodeException(DBErrorCodes.EDB_3003, exception)
        }
    }

    private fun toValuesWithId(news: GsNews): DbValues {
        return DbValues().apply {
            putInteger("news_group", news.groupId)
            putString("news_text", news.text)
            putString("news_url1", news.url1)
            putString("news_url2", news.url2)
            putInteger("news_readed", boolToInt(news.isReaded))
            putInteger("news_lang", news.langId)
        }
    }

    private fun toUpdateValues(news: GsNews): DbValues {
        return DbValues().apply {
            putString("news_text", news.text)
            putString("news_url1", news.url1)
            putString("news_url2", news.url2)
            putInteger("news_readed", boolToInt(news.isReaded))
            putInteger("news_lang", news.langId)
        }
    }

    /**
     * Groups must be positive. Removes every row with that news_group and returns the connection's
     * Boolean result.
     */
    internal fun delete(group: Int): Boolean {
        checkOpen()
        checkCondition(group > 0)
        val where = "news_group=$group"
        return connection.delete("GS_NEWS", where, null)
    }

    internal fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_NEWS", null, null)
    }

    internal fun findById(group: Int): GsNews? {
        checkOpen()
        checkCondition(group > 0)
        val cursor = connection.rawQuery(
            "SELECT * FROM GS_NEWS WHERE news_group=?",
            listOf(group),
        )
        return cursor.use {
            if (it.moveToNextRow()) {
                // If several rows share the group, only the first one the cursor returns is read.
                readNews(it)
            } else {
                null
            }
        }
    }

    internal fun getLatestNews(): GsNews? {
        checkOpen()
        // Latest means highest news_group. For example, with groups 3, 7 and 5 stored, the row
        // with group 7 is returned; an empty table gives null.
        val cursor = connection.rawQuery("SELECT * FROM GS_NEWS ORDER BY news_group DESC LIMIT 1", null)
        return cursor.use {
            if (it.moveToNextRow()) {
                readNews(it)
            } else {
                null
            }
        }
    }

    internal fun insert(news: GsNews): Long {
        checkOpen()
        // groupId must be positive, since it is written as the key column.
        checkCondition(news.groupId > 0)
        return connection.insert("GS_NEWS", toValuesWithId(news))
    }

    internal fun updateNews(news: GsNews): Boolean {
        checkOpen()
        val where = "news_group=${news.groupId}"
        // toUpdateValues leaves news_group out, so the group only selects the row and is not
        // changed.
        return connection.update("GS_NEWS", toUpdateValues(news), where, null)
    }

    companion object {
    }
}
