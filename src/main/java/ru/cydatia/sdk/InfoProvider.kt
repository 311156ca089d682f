package ru.cydatia.sdk

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/** Collects one [Cybertonica.Type] of data; null means nothing could be collected. */
abstract class InfoProvider(val type: Cybertonica.Type, val context: Context) {
    @Throws(JSONException::class)
    abstract fun collect(): JSONObject?
}
