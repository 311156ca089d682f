/*
 * Minimal AdManager holding only an ID and its own settings. build returns it when no registry is
 * made.
 */
package com.velvovik.internal.mediation

import com.velvovik.sdk.base.ManagerSettings
import com.cleversolutions.ads.AdManager

internal class ManagerIdentity(
    val managerID: String
) : AdManager {
    override fun getManagerId(): String {
        return managerID
    }

    val settings = ManagerSettings()
}
