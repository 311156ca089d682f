package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource
import org.json.JSONObject

/**
 * Mediation units of one CAS ID and, per format index, the CPM of each unit.
 */
class MediationConfig {
    @JvmField
    val units = ArrayList<MediationEntry>()
    @JvmField
    val cpms = arrayOfNulls<FloatArray>(7)
    /** Banner refresh interval in seconds from the configuration; -1 when not set. */
    @JvmField
    var refreshSec = -1

    companion object {
        /**
         * Reads the settings the mediation server answers: each unit's label, network id, CPM and
         * parameters (such as its unit id per format, "banner_id"). A unit's CPM serves every
         * format.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): MediationConfig {
            val config = MediationConfig()
            config.refreshSec = json.optInt("refresh", -1)
            val units = json.optJSONArray("units")
            val count = units?.length() ?: 0
            val prices = FloatArray(count)
            for (i in 0 until count) {
                val unit = units!!.getJSONObject(i)
                val parameters = HashMap<String, Any>()
                unit.optJSONObject("params")?.let { params ->
                    for (key in params.keys()) parameters[key.lowercase()] = params.get(key)
                }
                val network = NetworkSource.forNetwork(unit.getInt("network"))
                config.units.add(MediationEntry(unit.getString("label"), network, parameters))
                prices[i] = unit.optDouble("cpm", 0.0).toFloat()
            }
            config.cpms.fill(prices)
            return config
        }
    }
}
