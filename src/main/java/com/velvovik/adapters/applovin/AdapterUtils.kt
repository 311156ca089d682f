/*
 * Converts between AppLovin MAX SDK types and the mediation layer's AdRequest2 and AdStatus. It
 * reads extra-key lists from request parameters, maps a loaded MaxAd to an integer network id, and
 * translates error codes in both directions. Every member is a stateless extension function, so
 * the functions can be called in any order.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.cleversolutions.ads.AdStatus

/**
 * Reads the format-specific parameter "<paramKey>_extra_keys_true" and splits it on ';', so "a;b"
 * gives ["a", "b"]; a null parameter gives null.
 */
internal fun AdRequest2.parseTrueExtraKeys(): List<String>? {
    return getStringParameter(format.getParamKey() + "_extra_keys_true")?.split(";")
}

/**
 * Same as parseTrueExtraKeys, but reads the "_extra_keys_false" parameter.
 */
internal fun AdRequest2.parseFalseExtraKeys(): List<String>? {
    return getStringParameter(format.getParamKey() + "_extra_keys_false")?.split(";")
}

internal fun MaxAdWaterfallInfo.applyWaterfall(request: AdRequest2) {
    // Waterfall info is not applied to the request.
}

/**
 * Reads the network from the adapter class name of the first loaded waterfall response. If none
 * gives a name, it returns 5, the same id as "AppLovin".
 */
internal fun MaxAd.getNetworkId(): Int {
    // Takes the first waterfall response whose state is AD_LOADED. A null waterfall, response
    // list, mediated network or class name at any step falls through to the run block.
    val adapterName = waterfall?.networkResponses?.firstOrNull { it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED }?.mediatedNetwork?.adapterClassName
        ?: run {
            if (MediationManager.isDebug())
                Log.w("CAS.AI_C", "(D) Not found adapter for loaded ad: $networkName")
            // run is inline, so this return exits getNetworkId itself rather than only the lambda.
            return 5
        }
    // Strip the package and the 16-char adapter suffix from the class name
    val network = adapterName.substring(adapterName.lastIndexOf('.') + 1, adapterName.length - 16)
    // For example, "com.applovin.mediation.adapters.GoogleMediationAdapter" becomes
    // "GoogleMediationAdapter", then loses the 16-character "MediationAdapter", leaving "Google",
    // which maps to 0.
    if (MediationManager.isDebug())
        Log.d("CAS.AI_C", "(D) Found network: $network")
    return when (network) {
        "Google" -> 0
        "AppLovin" -> 5
        "UnityAds" -> 4
        "Chartboost" -> 3
        "Vungle" -> 1
        "Facebook" -> 9
        "InMobi" -> 10
        "IronSource" -> 14
        "Yandex" -> 15
        "HyprMX" -> 16
        "MyTarget" -> 12
        "Inneractive" -> 11
        "StartApp" -> 7
        "BigoAds", "MDBigoAds" -> 19
        "Smaato" -> 18
        "Pangle", "ByteDance" -> 24
        "Mintegral" -> 23
        "YsoNetwork", "ALYsoNetwork" -> 25
        "Madex" -> 21
        "OguryPresage", "Ogury" -> 20
        "GoogleAdManager" -> 30
        else -> {
            // An unrecognized name is logged even outside debug mode and falls back to 32.
            Log.w("CAS.AI_C", "Loaded custom network: $network")
            32
        }
    }
}

/**
 * Codes 9, 3, 8 and 1 map to MAX's predefined errors without the status details. Code 10 and every
 * other code are wrapped so that MAX receives the status code and message.
 */
internal fun AdStatus.toMaxAdapterError(): MaxAdapterError {
    return when (code) {
        9 -> MaxAdapterError.NO_CONNECTION
        3 -> MaxAdapterError.NO_FILL
        8 -> MaxAdapterError.TIMEOUT
        1 -> MaxAdapterError.AD_EXPIRED
        10 -> MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION, code, message)
        else -> MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, code, message)
    }
}

internal fun MaxError.toAdError(): AdStatus {
    return when (code) {
        -5205 -> AdStatus.NOT_READY
        -5213 -> AdStatus.NOT_READY
        -5214 -> AdStatus.REACHED_CAP
        // Several MAX codes collapse onto one status: -5205, -5213 and -24 all become NOT_READY,
        // and -1009 and -1000 both become NO_CONNECTION.
        204 -> AdStatus.NO_FILL
        -1001 -> AdStatus.TIMEOUT
        -1009 -> AdStatus.NO_CONNECTION
        -1000 -> AdStatus.NO_CONNECTION
        -5001 -> {
            // -5001 counts as no fill only when its message mentions "MAX"; otherwise it becomes
            // status 0 with the raw message.
            if (message.contains("MAX"))
                AdStatus.NO_FILL else AdStatus(0, message)
        }
        -5603 -> AdStatus(10, "Ad Unit ID is invalid or disabled")
        -1 -> {
            // The status code starts at 0 and becomes 10 only when the message contains "Disabled
            // ad format". The text prefers the mediated network's message whenever that message is
            // non-empty.
            var cod = 0
            if (message.contains("Disabled ad format")) cod += 10
            AdStatus(cod, mediatedNetworkErrorMessage.ifEmpty { message })
        }
        -24 -> AdStatus.NOT_READY
        -23 -> AdStatus(12)
        -5602 -> AdStatus(1, message)
        else -> AdStatus(0, mediatedNetworkErrorMessage.ifEmpty { message })
    }
}
