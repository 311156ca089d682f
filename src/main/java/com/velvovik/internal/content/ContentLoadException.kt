package com.velvovik.internal.content

import com.velvovik.internal.ErrorText
import com.cleversolutions.ads.AdStatus

/**
 * Wraps a thrown cause as an AdStatus with code 0, so onInitFailed in AdapterInitializer retries it
 * after 60 s.
 */
class ContentLoadException(
    title: String,
    @JvmField
    val cause: Throwable
) : AdStatus(0, title) {
    /**
     * Renders the title, then the cause appended by ErrorText, on a new line.
     */
    override fun toString(): String {
        val builder = StringBuilder().append(super.message).append("\nCause: ")
        return ErrorText.format(cause, builder)
    }
}
