/*
 * An Html.TagHandler that wraps the text between gslink tags in a ClickableLinkSpan and ignores
 * other unknown tags.
 */
package ru.garrimex.guitarsongs.screens

import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.view.View
import org.xml.sax.XMLReader

internal class LinkTagHandler(
    private val clickListener: View.OnClickListener
) : Html.TagHandler {

    /**
     * On an opening tag, a zero-length mark-mark placeholder is set at the current end, where it
     * stays while parsed text is appended at that offset. On closing, the first such placeholder
     * of the span's class is replaced by the new span, running from the placeholder's start to the
     * current end. With no placeholder, the closing tag does nothing.
     */
    private fun applySpan(opening: Boolean, editable: Editable, span: Any) {
        if (opening) {
            editable.setSpan(span, editable.length, editable.length, Spanned.SPAN_MARK_MARK)
        } else {
            val spans = editable.getSpans(0, editable.length, span::class.java)
                .filter { editable.getSpanFlags(it) == Spanned.SPAN_MARK_MARK }
            if (spans.isNotEmpty()) {
                val startIndex = editable.getSpanStart(spans[0])
                editable.removeSpan(spans[0])
                editable.setSpan(span, startIndex, editable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun handleTag(
        opening: Boolean,
        tag: String,
        output: Editable,
        xmlReader: XMLReader
    ) {
        if ("gslink" == tag) {
            applySpan(opening, output, ClickableLinkSpan(clickListener))
        }
    }

}
