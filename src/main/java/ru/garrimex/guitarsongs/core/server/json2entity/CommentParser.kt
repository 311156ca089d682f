package ru.garrimex.guitarsongs.core.server.json2entity

import ru.garrimex.guitarsongs.core.entities.GsComment
import ru.garrimex.io.json.JsonObject
import ru.garrimex.platform.TextCodec

internal object CommentParser {
    fun parseComment(jsonObject: JsonObject, base64Coder: TextCodec): GsComment {
        val r = GsComment()
        r.created = jsonObject.getLong("c")
        r.modified = jsonObject.getLong("m")
        r.userName = base64Coder.normalize(jsonObject.getString("u"))
        r.text = base64Coder.normalize(jsonObject.getString("t"))
        val removedInt: Int = jsonObject.getInt("d")
        // Any nonzero "d", not just 1, marks the comment deleted.
        r.isDeleted = (removedInt != 0)
        return r
    }
}
