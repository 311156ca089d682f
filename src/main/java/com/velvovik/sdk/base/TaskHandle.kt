package com.velvovik.sdk.base

/**
 * A posted task that can still be cancelled.
 */
interface TaskHandle {
    fun cancel()
}
