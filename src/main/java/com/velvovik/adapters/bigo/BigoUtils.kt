/*
 * Shared helpers for the Bigo adapters. toCASError translates SDK error codes into mediation
 * AdStatus values. buildExtras produces the extension string that every loader passes to its Bigo
 * loader builder.
 */
package com.velvovik.adapters.bigo

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationRequest
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.CAS
import org.json.JSONStringer
import sg.bigo.ads.api.AdError

private const val ADAPTER_VERSION = "5.6.2.0"

/**
 * Holds the built extras JSON after the first buildExtras call; empty means it has not been built
 * yet.
 */
private var cachedExtras: String = ""

internal fun AdError.toCASError(): AdStatus {
    // Listed codes get a fixed status, or status 10 with the SDK message. Any other code becomes
    // status 0 with the code appended: code 9 with message "x" gives "x (Bigo code 9)".
    return when (code) {
        1003 -> AdStatus.NO_CONNECTION
        1004 -> AdStatus.NO_FILL
        1011,
        1025 -> AdStatus.NO_CONNECTION
        1017 -> AdStatus.REACHED_CAP
        2000 -> AdStatus.INTERNAL
        1001,
        1002,
        1007,
        1100,
        1013,
        1014,
        1015,
        1016,
        1018,
        1019 -> AdStatus(10, message)
        else -> AdStatus(0, message + " (Bigo code " + code + ")")
    }
}

internal fun MediationRequest.buildExtras(): String {
    val extras = getParameter("mediation_ext")
    // A request-level mediation_ext parameter takes precedence and is never cached, so it can
    // differ per request.
    if (extras != null) return extras.toString()
    // Built once and then reused, holding mediationName, the CAS SDK version and ADAPTER_VERSION.
    if (cachedExtras.isEmpty()) {
        val stringer = JSONStringer()
        stringer.`object`()
            .key("mediationName").value("cas")
            .key("mediationVersion").value(CAS.getSDKVersion())
            .key("adapterVersion").value(ADAPTER_VERSION)
            .endObject()
        cachedExtras = stringer.toString()
    }
    return cachedExtras
}
