package com.velvovik.mediation.core

import com.velvovik.internal.content.AdRequest2

/**
 * Load work started on the loading thread.
 */
interface BackgroundLoadWork : AdLoadWork {
    fun start(request: AdRequest2)
}
