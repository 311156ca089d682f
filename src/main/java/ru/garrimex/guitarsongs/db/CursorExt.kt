/*
 * Reads a string column, either requiring a non-null value or substituting an empty string.
 */
package ru.garrimex.guitarsongs.db

fun CursorWrapper.requireString(columnIndex: Int): String {
    return this.getString(columnIndex)!!
}

fun CursorWrapper.getStringOrEmpty(columnIndex: Int): String {
    return this.getString(columnIndex) ?: ""
}
