/*
 * Holds an optional Uri and renders it as text with percent-escapes decoded as UTF-8.
 */
package ru.garrimex.io

import android.net.Uri
import java.net.URLDecoder

class DecodedUri(val uri: Uri?) {

    constructor(url: String) : this(Uri.parse(url))

    fun decode(): String {
        // A null uri decodes to the text "null"; URLDecoder also turns '+' into a space.
        return URLDecoder.decode(uri.toString(), "UTF-8")
    }

    override fun toString(): String {
        return decode()
    }

}
