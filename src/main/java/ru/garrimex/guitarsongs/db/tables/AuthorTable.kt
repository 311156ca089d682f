/*
 * Stores GsAuthor records in GS_AUTHORS2. Each author is keyed by a guid split into two long
 * columns: hi holds the most significant bits and lo the least. Boolean flags are written as
 * integers through boolToInt and read back as true when greater than 0. Inserts use toValues,
 * which includes the guid. Updates use toValuesWithoutGuid, so an update never changes the key.
 * getDeletedAuthor creates a fixed system placeholder author on first use. Every query closes its
 * cursor in a finally block.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

class AuthorTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {
    /**
     * Any read failure, such as a missing name, is rethrown as error 3003.
     */
    private fun readAuthor(cursor: CursorWrapper): GsAuthor {
        val result = GsAuthor()
        try {
            val guidHi = cursor.getColumnIndex("author_guid_hi_id")
            val guidLo = cursor.getColumnIndex("author_guid_lo_id")
            result.guid = Guid(cursor.getLong(guidHi), cursor.getLong(guidLo))
            result.name = cursor.requireString(cursor.getColumnIndex("author_name"))
            result.isSystem = cursor.getInt(cursor.getColumnIndex("author_system"))>0
            result.isAbusive = cursor.getInt(cursor.getColumnIndex("author_abusive"))>0
            result.isHidden = cursor.getInt(cursor.getColumnIndex("author_hidden"))>0
            result.langId = cursor.getInt(cursor.getColumnIndex("author_lang_id"))
        }
        catch (e: Exception) {throw ErrorCodeException(3003, e)}
        return result
    }

    private fun toValues(author: GsAuthor): DbValues {
        val values = DbValues()
        // Requires a non-null guid, otherwise the !! throws.
        values.putLong("author_guid_lo_id", author.guid!!.leastSignificantBits)
        values.putLong("author_guid_hi_id", author.guid!!.mostSignificantBits)
        values.putString("author_name", author.name)
        values.putInteger("author_system", boolToInt(author.isSystem))
        values.putInteger("author_abusive", boolToInt(author.isAbusive))
        values.putInteger("author_hidden", boolToInt(author.isHidden))
        values.putInteger("author_lang_id", author.langId)
        return values
    }

    private fun toValuesWithoutGuid(author: GsAuthor): DbValues {
        val values = DbValues()
        values.putString("author_name", author.name)
        values.putInteger("author_system", boolToInt(author.isSystem))
        values.putInteger("author_abusive", boolToInt(author.isAbusive))
        values.putInteger("author_hidden", boolToInt(author.isHidden))
        values.putInteger("author_lang_id", author.langId)
        return values
    }

    /**
     * Only checks whether a row exists, so it selects a constant instead of reading the whole row.
     */
    fun existsGuid(guid: Guid): Boolean {
        checkOpen()
        val cursor = connection.rawQuery("SELECT 1 FROM GS_AUTHORS2 WHERE author_guid_lo_id=? AND author_guid_hi_id=?", listOf(guid.leastSignificantBits, guid.mostSignificantBits))
        try {
            return cursor.moveToNextRow()
        }
        finally {
            cursor.close()
        }
    }

    fun deleteAuthor(author: GsAuthor): Boolean {
        checkOpen()
        return connection.delete("GS_AUTHORS2", "author_guid_lo_id=${author.guid!!.leastSignificantBits} AND author_guid_hi_id=${author.guid!!.mostSignificantBits}")
    }

    fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_AUTHORS2")
    }

    /**
     * Removes every author with author_system=0 and keeps system authors.
     */
    fun deleteUserAuthors(): Boolean {
        checkOpen()
        return connection.delete("GS_AUTHORS2", "author_system=0")
    }

    fun findAuthorByGuid(guid: Guid): GsAuthor? {
        checkOpen()
        var result: GsAuthor? = null
        val cursor = connection.rawQuery("SELECT * FROM GS_AUTHORS2 WHERE author_guid_lo_id=? AND author_guid_hi_id=?", listOf(guid.leastSignificantBits, guid.mostSignificantBits))
        try {
            if (cursor.moveToNextRow()) {
                result = readAuthor(cursor)
            }
        }
        finally {
            cursor.close()
        }
        return result
    }

    fun findAuthorsByName(name: String): List<GsAuthor>  {
        checkOpen()
        val result = ArrayList<GsAuthor>()
        // The name is passed to LIKE without added wildcards, so only an exact, case-insensitive
        // match is found unless the caller includes % or _. Ordering by author_system puts user
        // authors (0) before system ones (1).
        val cursor = connection.rawQuery("SELECT * FROM GS_AUTHORS2 WHERE author_name LIKE ? ORDER BY author_system", listOf(name))
        try {
            while (cursor.moveToNextRow()) {
                result.add(readAuthor(cursor))
            }
        }
        finally {
            cursor.close()
        }
        return result
    }

    fun insertAuthor(author: GsAuthor): Long {
        checkOpen()
        // Fails with error 3004 before toValues reaches its !! on a null guid.
        checkCondition(author.guid!=null)
        return connection.insert("GS_AUTHORS2", toValues(author))
    }

    fun updateAuthor(author: GsAuthor): Boolean {
        checkOpen()
        // The guid halves select the row and are not part of the new values, so the key stays
        // fixed.
        return connection.update("GS_AUTHORS2", toValuesWithoutGuid(author),
            "author_guid_lo_id=${author.guid!!.leastSignificantBits} AND author_guid_hi_id=${author.guid!!.mostSignificantBits}")
    }

    companion object {
        /**
         * Fixed guid that identifies the shared placeholder author.
         */
        private val deletedAuthorGuid by lazy { Guid("a0354eac-10d1-4186-94c7-d3283f2d05a4") }
    }

    /**
     * Looks up the placeholder by its fixed guid and inserts it on first call as a system author
     * named "[DELETED]". The in-memory object is returned either way, and the insert's row id is
     * ignored.
     */
    fun getDeletedAuthor(): GsAuthor {
        var author = findAuthorByGuid(deletedAuthorGuid)
        if (author==null) {
            author = GsAuthor()
            author.guid = deletedAuthorGuid
            author.name = "[DELETED]"
            author.isSystem = true
            insertAuthor(author)
        }
        return author
    }

    fun findHiddenSystemAuthors(langs: String): List<GsAuthor> {
        checkOpen()
        // langs is placed directly into the SQL. A single value uses "=", and a comma list such as
        // "1,3" becomes IN(1,3). An empty string drops the language filter entirely.
        val sql = if (langs.isNotEmpty()) {
            if (langs.indexOf(',')<0) "SELECT * FROM GS_AUTHORS2 WHERE author_hidden=1 AND author_system=1 AND author_lang_id=$langs"
            else "SELECT * FROM GS_AUTHORS2 WHERE author_hidden=1 AND author_system=1 AND author_lang_id IN($langs)"
        }
        else "SELECT * FROM GS_AUTHORS2 WHERE author_hidden=1 AND author_system=1"

        val result = ArrayList<GsAuthor>()
        val cursor = connection.rawQuery(sql, null)
        try {
            while (cursor.moveToNextRow()) {
                result.add(readAuthor(cursor))
            }
        }
        finally {
            cursor.close()
        }
        return result
    }

    fun findVisibleUserAuthors(): List<GsAuthor> {
        checkOpen()
        val result = ArrayList<GsAuthor>()
        // A NULL author_hidden counts as visible, just like 0.
        val cursor = connection.rawQuery("SELECT * FROM GS_AUTHORS2 WHERE (author_hidden IS NULL OR author_hidden=0) AND author_system=0", null)
        try {
            while (cursor.moveToNextRow()) {
                result.add(readAuthor(cursor))
            }
        }
        finally {
            cursor.close()
        }
        return result
    }

    fun countAuthors(systemFlag: Int): Int {
        checkOpen()
        // A count always yields one row, so error 3034 appears only if the cursor is empty.
        // systemFlag is placed directly in the SQL.
        val cursor = connection.rawQuery("SELECT count(*) FROM GS_AUTHORS2 WHERE author_system=$systemFlag", null)
        try {
            if (cursor.moveToNextRow()) return cursor.getInt(0)
            else throw ErrorCodeException(3034)
        }
        finally {
            cursor.close()
        }
    }

    fun setHiddenForLanguage(langId: Int, hidden: Boolean): Boolean {
        checkOpen()
        // Language ids of 0 or below are rejected with error 3004.
        checkCondition(langId>0)

        val where = "author_lang_id=$langId"
        val values = DbValues()
        values.putInteger("author_hidden", boolToInt(hidden))
        // Changes every author in that language, whether system or user.
        return connection.update("GS_AUTHORS2", values, where)
    }

    fun setHidden(guid: Guid, hidden: Boolean): Boolean {
        checkOpen()
        // Changes only the one author whose guid halves both match.
        val where = "author_guid_lo_id=${guid.leastSignificantBits} AND author_guid_hi_id=${guid.mostSignificantBits}"
        val values = DbValues()
        values.putInteger("author_hidden", boolToInt(hidden))
        return connection.update("GS_AUTHORS2", values, where)
    }
}
