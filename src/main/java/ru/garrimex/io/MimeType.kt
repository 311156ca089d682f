/*
 * Parses a "type/subtype" MIME pattern and tests other MIME strings against it, where "*" in
 * either part matches anything. Input that does not split into exactly two parts leaves both parts
 * empty.
 */
package ru.garrimex.io

class MimeType(mimeType: String) {

    private val type: String
    private val subtype: String

    init {
        // Trailing empty parts are dropped, so "text/" yields one part and takes the empty branch.
        val types = mimeType.split("/").dropLastWhile { it.isEmpty() }
        if (types.size == 2) {
            type = types[0]
            subtype = types[1]
        } else {
            type = ""
            subtype = ""
        }
    }

    fun matches(mimeType: String?): Boolean {
        if (mimeType == null) return type == "*" && subtype == "*"
        val types = mimeType.split("/").dropLastWhile { it.isEmpty() }
        if (types.size != 2) return false
        return (type == "*" || type == types[0]) && (subtype == "*" || subtype == types[1])
    }
}
