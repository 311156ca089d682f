package com.velvovik.mediation.api

/**
 * Starts or repeats the load of a request.
 */
interface RequestHandle {
    fun load(callback: BridgeListener)
    fun startLoad()
    fun reload()
    fun selectAdapter(formatID: Int)
}
