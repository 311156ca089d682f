/*
 * Turns text whose middle part is wrapped in triple-dollar separators into an AnnotatedString
 * where that part is a link that calls onClick.
 */
package ru.garrimex.guitarsongs.core.screens.base

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString

fun buildClickableText(
    text: String,
    onClick: () -> Unit
): AnnotatedString {
    // "Read $$$terms$$$ now" gives three parts; any other separator count returns the text
    // unchanged.
    val split = text.split("\$\$\$")

    // Проверка целостности формата
    if (split.size != 3) return AnnotatedString(text)

    val (prefix, linkText, suffix) = split

    return buildAnnotatedString {
        append(prefix)

        val linkIndex = pushLink(
            LinkAnnotation.Clickable(
                tag = linkText,
                linkInteractionListener = { onClick() }
            )
        )
        // Popping in finally keeps the suffix out of the link.
        try {
            append(linkText)
        } finally {
            pop(linkIndex)
        }

        append(suffix)
    }
}
