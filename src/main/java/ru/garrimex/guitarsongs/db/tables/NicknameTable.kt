/*
 * Keeps names tied to a Guid in GS_NICKNAMES, storing each Guid as two long columns for its most
 * and least significant bits. readNickname rebuilds the Guid from those columns, and toValues and
 * delete split it again, so the hi/lo pairing must match on both sides. One Guid can have several
 * names. getNicknamesByGuid returns all of them, while delete removes only the row that matches
 * both the Guid and the name. Each operation calls checkOpen first.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsNamedItem
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.requireString

/**
 * Data access operations for the `GS_NICKNAMES` table.
 */
internal class NicknameTable(
    dbConnection: SqlDatabaseWrapper
) : BaseTable(dbConnection) {
    private fun readNickname(cursor: CursorWrapper): GsNamedItem {
        val nickname = GsNamedItem()
        try {
            val hiColumn = cursor.getColumnIndex("nickname_guid_hi_id")
            val loColumn = cursor.getColumnIndex("nickname_guid_lo_id")
            // Guid takes the hi column first and the lo column second, the reverse of the order in
            // which toValues puts them.
            nickname.guid = Guid(cursor.getLong(hiColumn), cursor.getLong(loColumn))
            nickname.name = cursor.requireString(cursor.getColumnIndex("nickname_name"))
            return nickname
        } catch (exception: Exception) {
            throw ErrorCodeException(DBErrorCodes.EDB_3003, exception)
        }
    }

    /**
     * The item must have a guid; a null guid makes !! throw a NullPointerException before anything
     * is written.
     */
    private fun toValues(nickname: GsNamedItem): DbValues {
        return DbValues().also { values ->
            val itemGuid = nickname.guid!!
            values.putLong("nickname_guid_lo_id", itemGuid.leastSignificantBits)
            values.putLong("nickname_guid_hi_id", itemGuid.mostSignificantBits)
            values.putString("nickname_name", nickname.name)
        }
    }

    internal fun delete(nickname: GsNamedItem): Boolean {
        checkOpen()
        val itemGuid = nickname.guid!!
        // Matching the name as well as both Guid halves removes only this one nickname and leaves
        // the Guid's other names in place.
        return connection.delete(
            "GS_NICKNAMES",
            "nickname_guid_lo_id=? AND nickname_guid_hi_id=? AND nickname_name=?",
            listOf(itemGuid.leastSignificantBits, itemGuid.mostSignificantBits, nickname.name),
        )
    }

    internal fun deleteAll(): Boolean {
        checkOpen()
        return connection.delete("GS_NICKNAMES", null, null)
    }

    internal fun getNicknamesByGuid(guid: Guid): List<GsNamedItem> {
        checkOpen()
        val nicknames = mutableListOf<GsNamedItem>()
        val cursor = connection.rawQuery(
            "SELECT * FROM GS_NICKNAMES WHERE nickname_guid_lo_id=? AND nickname_guid_hi_id=?",
            listOf(guid.leastSignificantBits, guid.mostSignificantBits),
        )
        cursor.use {
            while (it.moveToNextRow()) {
                // Rows come in whatever order the database returns, since the query has no ORDER
                // BY. No match gives an empty list.
                nicknames.add(readNickname(it))
            }
        }
        return nicknames
    }

    internal fun getNicknameByName(nickname: String): GsNamedItem? {
        checkOpen()
        // SQLite's LIKE ignores case for ASCII letters and treats % and _ in the argument as
        // wildcards, so "Bob" also finds "bob". Only the first matching row is returned.
        val cursor = connection.rawQuery("SELECT * FROM GS_NICKNAMES WHERE nickname_name LIKE ?", listOf(nickname))
        return cursor.use {
            if (it.moveToNextRow()) {
                readNickname(it)
            } else {
                null
            }
        }
    }

    internal fun insertNickname(nickname: GsNamedItem): Long {
        checkOpen()
        return connection.insert("GS_NICKNAMES", toValues(nickname))
    }
}
