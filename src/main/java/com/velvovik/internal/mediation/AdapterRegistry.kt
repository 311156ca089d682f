package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdManager

/**
 * The manager built for one CAS ID (type), with the mask of ad types it was built for.
 */
internal class AdapterRegistry(
    @JvmField val adTypes: Int,
    @JvmField val type: String
) : AdManager {

    override fun getManagerId(): String = type
}
