package com.velvovik.internal.content

import com.velvovik.internal.main.MainAdAdapter

/**
 * Load callback that waits for the main adapter's initialization before its source is selected.
 */
internal interface MainLoadCallback {
    val waitsMainInit: Boolean
    fun setMainAdapter(adapter: MainAdAdapter)
}
