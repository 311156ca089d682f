/*
 * Events are built from pairs of calls, a name then a value, that fill one JSON object; the helper
 * setters each add a fixed key this way. send hands the event to the main executor, and run prints
 * it only when debug mode is on.
 */
package com.velvovik.internal.main

import android.util.Log
import com.velvovik.internal.content.AdRequest2
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.android.AdsDebugConfig
import org.json.JSONObject

/**
 * One statistics event: a type with named values. Running it records the event in the log.
 */
class StatsEvent(val type: Int, val casId: String) : Runnable {
    @JvmField
    val params = Params()

    class Params {
        @JvmField
        val json = JSONObject()
        // Pending key for the next value; it stays set, so two value calls in a row write the same
        // key and the second replaces the first.
        private var name: String? = null
        fun name(name: String) {
            this.name = name
        }
        fun value(value: Any?) {
            // Without a name set, the value is dropped; putting null removes the key.
            json.put(name ?: return, value)
        }
    }

    fun setFormat(format: AdFormat) {
        params.name("format")
        params.value(format.getLabel())
    }

    fun setLoadMode(mode: Int) {
        params.name("load_mode")
        params.value(mode)
    }

    fun setDuration(durationMs: Long) {
        params.name("duration")
        params.value(durationMs)
    }

    fun attach(info: AdContentInfo, extra: Any?) {
        setFormat(info.format)
        params.name("source")
        params.value(info.getSourceName())
        params.name("cpm")
        params.value(info.getCpm())
    }

    /** Names the format and unit id of the request the event is about. */
    fun bindRequest(request: AdRequest2) {
        setFormat(request.format)
        params.name("unit_id")
        params.value(request.unitId)
    }

    fun send() {
        MainExecutor.submit(this)
    }

    override fun run() {
        // Outside debug mode, running the event does nothing.
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", "Service: Event $type $casId ${params.json}")
        }
    }
}
