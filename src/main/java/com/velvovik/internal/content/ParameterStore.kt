/*
 * Keeps mediation parameters in a map keyed by lowercased names and guarded by parametersLock. The
 * map is filled lazily: the first read, key listing or non-null set on a null map calls
 * loadParameters. That method is a no-op here for subclasses to override. setParameter creates an
 * empty map if it is still null afterwards. The typed getters all read through getParameter.
 */
package com.velvovik.internal.content

import com.velvovik.mediation.core.MediationParameters
import java.util.HashMap

abstract class ParameterStore(
    @JvmField
    var parameters: HashMap<String, Any>?
) : MediationParameters {

    @JvmField
    val parametersLock = Any()

    /**
     * Removing does not call loadParameters, so a null map stays null.
     */
    fun removeParameter(key: String) = synchronized(parametersLock) {
        parameters?.remove(key.lowercase())
    }

    /**
     * Returns null when the value is absent, negative or unparsable. 0 gives false and any
     * positive value gives true.
     */
    fun getBooleanParameter(key: String): Boolean? {
        val intValue = getIntParameter(key, -1)
        return if (intValue < 0) null else intValue != 0
    }

    override fun getParameterKeys(): Set<String> = synchronized(parametersLock) {
        var keys = parameters
        if (keys == null) {
            loadParameters()
            keys = parameters
        }
        keys?.keys ?: emptySet()
    }

    final override fun getIntParameter(key: String, defaultValue: Int): Int {
        val value = getParameter(key) ?: return defaultValue
        // Numbers are truncated, and strings are parsed as doubles first: "2.7" gives 2, while
        // "abc" gives defaultValue.
        return when (value) {
            is Number -> value.toInt()
            is String -> try {
                value.toDouble().toInt()
            } catch (e: NumberFormatException) {
                defaultValue
            }
            else -> defaultValue
        }
    }

    override fun getParameter(key: String): Any? = synchronized(parametersLock) {
        var parameters = parameters
        if (parameters == null) {
            loadParameters()
            parameters = this.parameters
        }
        parameters?.get(key.lowercase())
    }

    final override fun getStringParameter(key: String): String? {
        return getParameter(key)?.toString()
    }

    open fun loadParameters() {
    }

    // Missing or negative values count as enabled
    fun isParameterEnabled(key: String): Boolean {
        // Unlike getBooleanParameter, an absent, negative or unparsable value reads as true here;
        // only 0 disables.
        val intValue = getIntParameter(key, -1)
        return if (intValue < 0) true else intValue != 0
    }

    final override fun setParameter(key: String, value: Any?) {
        val keyLowerCase = key.lowercase()
        synchronized(parametersLock) {
            // A null value only removes the key. It does not load parameters, so a null map stays
            // null.
            if (value == null) {
                parameters?.remove(keyLowerCase)
            } else {
                var parameters = parameters
                if (parameters == null) {
                    loadParameters()
                    parameters = this.parameters
                }
                if (parameters == null) {
                    parameters = hashMapOf()
                    this.parameters = parameters
                }
                parameters[keyLowerCase] = value
            }
        }
    }
}
