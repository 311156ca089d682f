package com.velvovik.mediation.core

import com.velvovik.internal.content.AdRequest2

/**
 * Load work started on the main thread.
 */
interface UiLoadWork : AdLoadWork {
    fun startOnUi(request: AdRequest2)
}
