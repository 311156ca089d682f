/*
 * Wraps an Android Cursor for row-by-row reading: moveToNextRow steps through the results, the
 * getters read the current row, and close releases the cursor. Failed int and null checks fall
 * back to 0 and true, while failed long and string reads become error code 3024.
 */
package ru.garrimex.guitarsongs.db

import android.database.Cursor
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.io.ResourceHandle

class CursorWrapper(private val cursor: Cursor): ResourceHandle {
    private var started = false

    fun getColumnIndex(columnName: String) = cursor.getColumnIndex(columnName)

    fun getInt(columnIndex: Int): Int {
        return try {
            cursor.getInt(columnIndex)
        } catch (e: Exception) {
            0
        }
    }

    fun getLong(columnIndex: Int): Long {
        return try {
            cursor.getLong(columnIndex)
        } catch (e: Exception) {
            throw ErrorCodeException(3024, e)
        }
    }

    override fun close() {
        cursor.close()
    }

    fun getString(columnIndex: Int): String? {
        return try {
            cursor.getString(columnIndex)
        } catch (e: Exception) {
            throw ErrorCodeException(3024, e)
        }
    }

    fun isNull(columnIndex: Int): Boolean {
        return try {
            cursor.isNull(columnIndex)
        } catch (e: Exception) {
            true
        }
    }

    /**
     * The first call moves to the first row and later calls advance, so a while loop can call this
     * before every row with no separate moveToFirst.
     */
    fun moveToNextRow(): Boolean {
        if (started.not()) {
            started = true
            return cursor.moveToFirst()
        } else
            return cursor.moveToNext()
    }
}
