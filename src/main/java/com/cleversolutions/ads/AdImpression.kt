package com.cleversolutions.ads

/** What is known about one ad impression. */
interface AdImpression {
    /** Cost per mille in USD. */
    fun getCpm(): Double

    fun getRevenuePrecision(): Int

    fun getNetworkId(): Int

    fun getSourceName(): String

    fun getUnitId(): String

    fun getImpressionDepth(): Int

    fun getRevenueTotal(): Double
}
