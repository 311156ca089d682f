package com.velvovik.internal

import com.velvovik.sdk.base.EventList

/**
 * Operations on queued lifecycle events.
 */
internal object EventsQueue {
    fun cancelAll(events: EventList) {
        events.clear()
    }
}
