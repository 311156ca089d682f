/*
 * Turns a JSON reply carrying a "cm" array into one callback call per comment. Each call receives
 * the song Guid from "g", the order from "l" and the entity built by CommentParser. The reply is
 * first passed to the inherited checkResponse. Parsing stops at the first callback that returns
 * something other than 65535, and that value becomes the result.
 */
package ru.garrimex.guitarsongs.core.server

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.GsComment
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.server.json2entity.CommentParser
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal class CommentsResponseParser(private val base64Coder: TextCodec, analytics: AnalyticsLogger) : BaseServerParser(analytics) {
    fun parseComments(
        jsonString: String,
        commentParsed: Function3<Guid, Int, GsComment?, Int>
    ): Int {
        return try {
            val responseObject = JsonObject(jsonString)
            val checkResult = checkResponse(responseObject)
            // Any check result other than 65535 is returned unchanged, before any comment is read.
            if (checkResult != 65535) return checkResult
            val commentsArr = responseObject.getJsonArray("cm")
            val itemsLen = commentsArr.length()
            for (commentIndex in 0 until itemsLen) {
                val aCommentObj = commentsArr.getJsonObject(commentIndex)
                val comment = CommentParser.parseComment(aCommentObj, base64Coder)
                val songGuid = Guid(aCommentObj.getString("g"))
                val order = aCommentObj.getInt("l")
                val commentResult = commentParsed(songGuid, order, comment)
                if (commentResult != 65535) return commentResult
            }
            65535
        } catch (e: JsonException) {
            // Malformed or missing JSON fields give 156, and an ErrorCodeException from the entity
            // parser gives 138; other exceptions are not caught here.
            156
        } catch (e: ErrorCodeException) {
            138
        }
    }

}
