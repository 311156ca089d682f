/*
 * Maps Accord objects to rows of GS_ACCORDS and back. readAccord builds an Accord from the current
 * cursor row, and toValues builds the column set used by both insert and update. Layouts live in
 * several columns whose names come, in order, from AccordLayoutTables.getAccordLayoutNames(). Each
 * query closes its cursor in a finally block, even when reading a row throws.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

class AccordTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {
    /**
     * Columns are looked up by name, so column order in the query does not matter. Any failure,
     * including a missing accord_name, is rethrown as error 3003.
     */
    private fun readAccord(cursor: CursorWrapper): Accord {
        val result = Accord()
        try {
            result.id = cursor.getInt(cursor.getColumnIndex("accord_id"))
            result.name = cursor.requireString(cursor.getColumnIndex("accord_name"))
            result.notation = SongLanguage.fromCode(cursor.getInt(cursor.getColumnIndex("accord_notation")))
            val type = cursor.getInt(cursor.getColumnIndex("accord_type"))
            result.instrument = InstrumentType.fromCode(type)
            val layoutNames = AccordLayoutTables.getAccordLayoutNames()
            val layouts = ArrayList<String>()
            for (i in layoutNames.indices) {
                val layout = cursor.getString(cursor.getColumnIndex(layoutNames[i]))
                // Null layout columns are skipped. The list holds only the stored layouts, in
                // column order.
                if (layout!=null) layouts.add(layout)
            }
            result.layouts = layouts
        }
        catch (e: Exception) {throw ErrorCodeException(3003, e)}
        return result
    }


    private fun toValues(accord: Accord): DbValues {
        val values = DbValues()
        values.putInteger("accord_id", accord.id)
        values.putInteger("accord_notation", accord.notation.code)
        values.putInteger("accord_type", accord.instrument.code)
        values.putString("accord_name", accord.name)
        val layouts = accord.layouts
        val layoutNames = AccordLayoutTables.getAccordLayoutNames()
        // The first layout is written as is, so layouts must have at least one element or this
        // indexing throws.
        values.putString(layoutNames[0], layouts[0])
        for (i in 1 until layoutNames.size) {
            // Missing or empty layouts become NULL. With four layout columns and layouts ["a", "",
            // "c"], the columns get "a", NULL, "c", NULL.
            if (i < layouts.size && layouts[i].isNotEmpty()) {
                values.putString(layoutNames[i], layouts[i])
            }
            else values.putString(layoutNames[i], null)
        }
        return values
    }

    fun deleteAccord(accord: Accord): Boolean {
        checkOpen()
        return connection.delete("GS_ACCORDS", "accord_id=${accord.id}")
    }

    fun findAccordByName(type: InstrumentType, name: String): Accord? {
        checkOpen()
        // Only notations 0 and 1 are searched. The name goes into LIKE unescaped, so % and _ in it
        // act as wildcards.
        val cursor = connection.rawQuery("SELECT * FROM GS_ACCORDS WHERE accord_type=? AND (accord_notation=1 OR accord_notation=0) AND accord_name LIKE ? ORDER BY accord_name", listOf(type.code, name))
        try {
            val accords = ArrayList<Accord>()
            while (cursor.moveToNextRow()) {
                accords.add(readAccord(cursor))
            }
            // Prefers an exact, case-sensitive name match. Otherwise it returns the first LIKE
            // match in name order, so "am" returns "Am" when no "am" row exists.
            return accords.firstOrNull { it.name==name } ?: accords.firstOrNull()
        }
        finally {
            cursor.close()
        }
    }

    fun findAccordsByName(type: InstrumentType, name: String): List<Accord> {
        checkOpen()
        val accords = ArrayList<Accord>()
        // A trailing % turns the name into a prefix search.
        val cursor = connection.rawQuery("SELECT * FROM GS_ACCORDS WHERE accord_type=? AND (accord_notation=1 OR accord_notation=0) AND accord_name LIKE ? ORDER BY accord_name", listOf(type.code, "$name%"))
        try {
            val showMinor = name.contains('#')
            while (cursor.moveToNextRow()) {
                val accord = readAccord(cursor)
                // Names containing '#' are dropped unless the query itself has one. "C" yields "C"
                // and "Cm" but not "C#", while "C#" yields "C#m".
                if (showMinor || !accord.name.contains('#')) accords.add(accord)
            }
        }
        finally {
            cursor.close()
        }
        return accords
    }

    fun findAccordById(id: Int): Accord? {
        checkOpen()
        val cursor = connection.rawQuery("SELECT * FROM GS_ACCORDS WHERE accord_id=? LIMIT 1", listOf(id))
        try {
            return if (cursor.moveToNextRow()) readAccord(cursor) else null
        }
        finally {
            cursor.close()
        }
    }

    fun countAccordsByType(type: InstrumentType): Int {
        checkOpen()
        val cursor = connection.rawQuery("SELECT count(*) FROM GS_ACCORDS WHERE accord_type=?", listOf(type.code))
        try {
            // A count query always returns one row, so error 3030 is raised only if the cursor
            // yields none.
            if (cursor.moveToNextRow()) return cursor.getInt(0)
            else throw ErrorCodeException(3030)
        }
        finally {
            cursor.close()
        }
    }

    fun insertAccord(accord: Accord): Long {
        checkOpen()
        return connection.insert("GS_ACCORDS", toValues(accord))
    }

    fun updateAccord(accord: Accord): Boolean {
        checkOpen()
        // The id is placed directly in the where clause, and the id column is also rewritten with
        // the same value.
        return connection.update("GS_ACCORDS", toValues(accord), "accord_id=${accord.id}")
    }
}
