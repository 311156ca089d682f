package com.velvovik.internal.content

/**
 * Names of an impression shown in logs and events: the mediation, the source with its label
 * suffix, and the unit label.
 */
interface ContentImpression {
    fun getMediationName(): String
    fun getSourceDisplayName(): String
    fun getUnitLabel(): String?
}
