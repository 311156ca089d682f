package com.velvovik.internal.content

import java.lang.ref.WeakReference

/**
 * Delayed reload of a loader, held weakly so a pending task does not keep the loader alive.
 */
internal class ReloadTask(private val loaderRef: WeakReference<AdLoader2>) : Runnable {
    override fun run() {
        loaderRef.get()?.postLoad()
    }
}
