package ru.cydatia.sdk

import org.json.JSONObject

/** Extra key/value fields set by the app, sent with the collected data. */
class ExtraFieldStore private constructor() {
    private val fields = LinkedHashMap<String, String?>()

    @Synchronized
    fun put(key: String, value: String?) {
        fields[key] = value
    }

    @Synchronized
    fun toJson() = JSONObject().apply { fields.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }

    companion object {
        private val instance = ExtraFieldStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
