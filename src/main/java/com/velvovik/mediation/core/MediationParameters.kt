package com.velvovik.mediation.core

/**
 * Key-value parameters of a request, unit or ad.
 */
interface MediationParameters {
    val requestId: String
    fun getParameterKeys(): Set<String>
    fun getParameter(key: String): Any?
    fun getIntParameter(key: String, defaultValue: Int): Int
    fun getStringParameter(key: String): String?
    fun setParameter(key: String, value: Any?)
}
