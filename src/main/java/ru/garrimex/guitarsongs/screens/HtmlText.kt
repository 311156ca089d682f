/*
 * Parses HTML into Spanned text, turning gslink tags into clickable spans that all share one
 * listener.
 */
package ru.garrimex.guitarsongs.screens

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View

/**
 * Flags 0 selects legacy parsing on API 24 and above.
 */
fun String.toClickableText(clickListener: View.OnClickListener): CharSequence {
    // Parse the HTML text with a custom TagHandler
    return fromHtmlCompat(
        source = this,
        flags = 0,
        imageGetter = null,
        tagHandler = LinkTagHandler(clickListener)
    )
}

fun fromHtmlCompat(
    source: String,
    flags: Int,
    imageGetter: Html.ImageGetter?,
    tagHandler: Html.TagHandler?
): Spanned {
    // The overload that takes flags exists only from API 24; older versions use the deprecated
    // call, so flags has no effect there.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(source, flags, imageGetter, tagHandler)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(source, imageGetter, tagHandler)
    }
}
