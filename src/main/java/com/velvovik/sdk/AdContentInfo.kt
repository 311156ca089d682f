package com.velvovik.sdk

/**
 * What the app learns about a loaded or shown ad.
 */
interface AdContentInfo {
    val format: AdFormat
    val creativeId: String?
    fun getSourceName(): String
    fun getSourceId(): Int
    fun getUnitId(): String
    fun getCpm(): Double
    fun getRevenue(): Double
    fun getRevenuePrecision(): Int
    fun getRevenueTotal(): Double
    fun getImpressionDepth(): Int
}
