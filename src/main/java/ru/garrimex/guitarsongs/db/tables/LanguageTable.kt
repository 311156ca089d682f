/*
 * Maps rows of GS_LANG2 to GsLanguage objects and back, using the connection held by BaseTable.
 * Reads go through rawQuery and a cursor closed by use, and readLanguage turns each row into an
 * object. The list query also sorts by lang_sign and drops ids 42 and 44. Writes build DbValues:
 * inserts carry lang_id, while updates leave it out and select the row by id instead. Every
 * operation calls checkOpen first, so the connection must be open before any call.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

/**
 * Data access operations for the `GS_LANG2` table.
 */
internal class LanguageTable(
    dbConnection: SqlDatabaseWrapper
) : BaseTable(dbConnection) {
    /**
     * Builds one GsLanguage from the cursor's current row, finding columns by name so the column
     * order of the SELECT does not matter. Any exception raised while reading, such as from
     * requireString, is rethrown as ErrorCodeException EDB_3003 with the cause attached. Any
     * lang_removed value above zero counts as removed.
     */
    private fun readLanguage(cursor: CursorWrapper): GsLanguage {
        val language = GsLanguage()
        try {
            language.id = cursor.getInt(cursor.getColumnIndex("lang_id"))
            language.sign = cursor.requireString(cursor.getColumnIndex("lang_sign"))
            language.nameEng = cursor.requireString(cursor.getColumnIndex("lang_name_eng"))
            language.nameLoc = cursor.requireString(cursor.getColumnIndex("lang_name_loc"))
            language.isRemoved = cursor.getInt(cursor.getColumnIndex("lang_removed")) > 0
            return language
        } catch (exception: Exception) {
            throw ErrorCodeException(DBErrorCodes.EDB_3003, exception)
        }
    }

    private fun queryLanguages(where: String?): List<GsLanguage> {
        checkOpen()
        // A null or empty where gives the unfiltered query, and either form then gets ORDER BY
        // lang_sign appended. For example, "lang_removed=0" yields "... FROM GS_LANG2 WHERE
        // lang_removed=0 ORDER BY lang_sign".
        val sql = if (!where.isNullOrEmpty()) {
            "SELECT lang_id,lang_sign,lang_name_eng,lang_removed,lang_name_loc FROM GS_LANG2 WHERE $where"
        } else {
            "SELECT lang_id,lang_sign,lang_name_eng,lang_removed,lang_name_loc FROM GS_LANG2"
        }.let { "$it ORDER BY lang_sign" }
        val languages = mutableListOf<GsLanguage>()
        val cursor = connection.rawQuery(sql, null)
        cursor.use {
            while (it.moveToNextRow()) {
                readLanguage(it).also { language ->
                    // Languages with ids 42 and 44 are never listed
                    if (language.id != 42 && language.id != 44) {
                        languages.add(language)
                    }
                }
            }
        }
        return languages
    }

    /**
     * Used for inserts, so the id column is included. toUpdateValues below has the same columns
     * minus lang_id, so an update does not rewrite the key it selects by.
     */
    private fun toValuesWithId(language: GsLanguage): DbValues {
        return DbValues().apply {
            putInteger("lang_id", language.id)
            putString("lang_sign", language.sign)
            putString("lang_name_eng", language.nameEng)
            putString("lang_name_loc", language.nameLoc)
            // isRemoved is stored as an integer through boolToInt, matching the greater-than-zero
            // test in readLanguage.
            putInteger("lang_removed", boolToInt(language.isRemoved))
        }
    }

    private fun toUpdateValues(language: GsLanguage): DbValues {
        return DbValues().apply {
            putString("lang_sign", language.sign)
            putString("lang_name_eng", language.nameEng)
            putString("lang_name_loc", language.nameLoc)
            putInteger("lang_removed", boolToInt(language.isRemoved))
        }
    }

    internal fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_LANG2", null, null)
    }

    internal fun getLanguages(onlyActiveLanguages: Boolean): List<GsLanguage> {
        val where = if (onlyActiveLanguages) {
            null
        } else {
            "lang_removed=0"
        }
        return queryLanguages(where)
    }

    internal fun getLanguage(languageId: Int): GsLanguage? {
        checkOpen()
        // Ids must be positive. The id is passed as a bound argument, and a missing row gives null
        // rather than an error.
        checkCondition(languageId > 0)
        val cursor = connection.rawQuery(
            "SELECT lang_id,lang_sign,lang_name_eng,lang_removed,lang_name_loc FROM GS_LANG2 WHERE lang_id=?",
            listOf(languageId),
        )
        return cursor.use {
            if (it.moveToNextRow()) {
                readLanguage(it)
            } else {
                null
            }
        }
    }

    /**
     * Reads rows with lang_removed=1 through queryLanguages, so ids 42 and 44 are never in the
     * result. toSet drops any repeated ids.
     */
    internal fun getIds(): Set<Int> {
        return queryLanguages("lang_removed=1").map { it.id }.toSet()
    }

    internal fun getLanguageCount(): Int {
        checkOpen()
        // count(*) without GROUP BY returns one row even on an empty table, so the EDB_3034 branch
        // is reached only if the cursor yields no row at all.
        val cursor = connection.rawQuery("SELECT count(*) FROM GS_LANG2", null)
        return cursor.use {
            if (it.moveToNextRow()) {
                it.getInt(0)
            } else {
                throw ErrorCodeException(DBErrorCodes.EDB_3034)
            }
        }
    }

    internal fun insertLanguage(language: GsLanguage): Long {
        checkOpen()
        // Ids must be positive because the row is inserted with its own lang_id.
        checkCondition(language.id > 0)
        return connection.insert("GS_LANG2", toValuesWithId(language))
    }

    internal fun updateLanguage(language: GsLanguage): Boolean {
        checkOpen()
        val where = "lang_id=${language.id}"
        return connection.update("GS_LANG2", toUpdateValues(language), where, null)
    }

    companion object {
    }
}
