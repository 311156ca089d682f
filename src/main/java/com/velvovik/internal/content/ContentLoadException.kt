package com.velvovik.internal.content

import com.velvovik.internal.ErrorText
import com.cleversolutions.ads.AdError

/**
 * Wraps a thrown cause as an AdError with code 0, so onInitFailed in AdapterInitializer retries it
 * after 60 s.
 */
class ContentLoadException(
    title: String,
    @JvmField
    val cause: Throwable
) : AdError(0, title) {
    /**
     * Renders the title, then the cause appended by ErrorText, on a new line.
     */
    override fun toString(): String {
        val builder = StringBuilder().append(super.message).append("\nCause: ")
        return ErrorText.appendCause(cause, builder)
    }
}
