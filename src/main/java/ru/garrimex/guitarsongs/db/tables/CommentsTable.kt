/*
 * Stores song comments in GS_COMMENTS, keyed by the song GUID split into hi and lo long columns,
 * together with created and modified times, a user name and text. insert turns a GsComment into
 * column values through commentValues. getBySong reads a song's comments back through readComment,
 * oldest first. delete removes either one comment, chosen by creation time, or every comment of a
 * song, and deleteAll clears the table. Each public method first calls checkOpen on the inherited
 * connection.
 */
package ru.garrimex.guitarsongs.db.tables

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.entities.GsComment
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.db.CursorWrapper
import ru.garrimex.guitarsongs.db.DbValues
import ru.garrimex.guitarsongs.db.SqlDatabaseWrapper
import ru.garrimex.guitarsongs.db.getStringOrEmpty

class CommentsTable(dbConnection: SqlDatabaseWrapper) : BaseTable(dbConnection) {

    /**
     * The GUID columns are read without checking their indexes and go into songGuid. A missing
     * created, modified or text column leaves that GsComment field at its default. Any exception
     * raised while reading is rethrown as ErrorCodeException with code 3003.
     */
    private fun readComment(cursor:CursorWrapper) : GsComment{
        val entity=GsComment()
        try {
            val guidHiIndex = cursor.getColumnIndex("comment_guid_hi_id")
            val guidLoIndex = cursor.getColumnIndex("comment_guid_lo_id")
            entity.songGuid = Guid(
                cursor.getLong(guidHiIndex),
                cursor.getLong(guidLoIndex)
            )
            val userNameIndex = cursor.getColumnIndex("comment_user_name")
            // getStringOrEmpty is used here, so the user name falls back to an empty value instead
            // of failing the read.
            entity.userName = cursor.getStringOrEmpty(userNameIndex)
            val createdIndex=cursor.getColumnIndex("comment_created")
            if( createdIndex>=0)
                entity.created=cursor.getLong(createdIndex)
            val modifiedIndex=cursor.getColumnIndex("comment_modified")
            if( modifiedIndex>=0)
                entity.modified=cursor.getLong(modifiedIndex)
            val textIndex=cursor.getColumnIndex("comment_text")
            if( textIndex>=0)
                entity.text=cursor.getStringOrEmpty(textIndex)
        } catch (e: Exception) {
            throw ErrorCodeException(3003,
                e)
        }
        return entity
    }

    private fun commentValues(comment:GsComment): DbValues {
        val values=DbValues()
        // The non-null assertion relies on the caller checking first; insert checks songGuid with
        // checkCondition before it calls this method.
        val guid = comment.songGuid!!
        values.putLong("comment_guid_lo_id",guid.leastSignificantBits)
        values.putLong("comment_guid_hi_id",guid.mostSignificantBits)
        values.putLong("comment_created", comment.created)
        values.putLong("comment_modified", comment.modified)
        values.putString("comment_user_name", comment.userName)
        values.putString("comment_text", comment.text)
        return values
    }
    fun delete(guid: Guid, created:Long) : Boolean{
        checkOpen()
        val where =
            ("comment_guid_lo_id = " + guid.leastSignificantBits
                    + " AND "
                    + "comment_guid_hi_id = " + guid.mostSignificantBits)
        // A positive created value narrows the delete to the one comment with that creation time.
        // A created value of 0 or less deletes every comment of the song. For example, created =
        // 1700 adds "AND comment_created = 1700", while created = 0 leaves only the two GUID
        // conditions.
        val wherePlus=if(created>0) where+" AND comment_created = "+created else where
        return connection.delete("GS_COMMENTS", wherePlus, null)
    }
    fun deleteAll() : Boolean{
        checkOpen()
        // A null WHERE clause removes every comment for every song.
        return connection.delete("GS_COMMENTS",null, null)
    }
    fun getBySong(guid:Guid) : MutableList<GsComment>{
        checkOpen()
        val result:MutableList<GsComment> = ArrayList<GsComment>()
        // The arguments are bound in placeholder order, lo and then hi, to match the column order
        // in the WHERE clause.
        val sql="SELECT * FROM GS_COMMENTS WHERE comment_guid_lo_id=? AND comment_guid_hi_id=? ORDER BY comment_created"
        connection.rawQuery(sql, listOf(guid.leastSignificantBits, guid.mostSignificantBits)).use{ cursor->
            while (cursor.moveToNextRow())
                result.add(readComment(cursor))
        }
        return result
    }
    fun insert(entity:GsComment ): Long {
        checkOpen()
        // Stops the insert before commentValues can hit the non-null assertion on songGuid.
        checkCondition(entity.songGuid!=null)
        return connection.insert("GS_COMMENTS", commentValues(entity))
    }
        companion object{

    }
}
