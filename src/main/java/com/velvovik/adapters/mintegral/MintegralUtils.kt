/*
 * Shared helpers for the Mintegral adapters. They map SDK error messages to AdStatus values, read
 * the placement id for a request's format, and pass a watermark parameter to an SDK handler as
 * extra info.
 */
package com.velvovik.adapters.mintegral

import android.util.Log
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationRequest
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler
import org.json.JSONException
import org.json.JSONObject

/**
 * Exact known messages are matched first, then substrings. A null message maps to NO_FILL, and an
 * unknown one keeps its text, so "timeout" gives AdStatus(0, "timeout").
 */
fun toAdError(error: String?): AdStatus {
    return error?.let {
        // The substring checks are case-sensitive; only "network exception" is compared
        // case-insensitively, and only as the whole message. A message containing "load no ad"
        // anywhere gives NO_FILL.
        when (it) {
            "unit not found app", "EXCEPTION_UNIT_NOT_FOUND_IN_APP",
            "EXCEPTION_UNIT_NOT_FOUND"
            -> AdStatus(10, "The unitID not found for the App")
            "EXCEPTION_UNIT_BIDDING_TYPE_ERROR"
            -> AdStatus(10, "AdUnit created with wrong Bidding type")
            "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT"
            -> AdStatus(10, "PlacementId is invalid")
            "EXCEPTION_UNIT_ADTYPE_ERROR"
            -> AdStatus(10, "The ad type of the unitID is invalid")
            "EXCEPTION_SIGN_ERROR"
            -> AdStatus(10, "AppID and appKey do not match correctly")
            "EXCEPTION_APP_NOT_FOUND"
            -> AdStatus(10, "The appId not registered")
            "APP ALREADY INSTALLED"
            -> AdStatus(2, "App already installed")
            "init error", "EXCEPTION_IV_RECALLNET_INVALIDATE"
            -> AdStatus.NOT_INITIALIZED
            "has no bid", "EXCEPTION_RETURN_EMPTY"
            -> AdStatus.NO_FILL
            else ->
                if (it.contains("no ads available can show")
                    || it.contains("no ads available")
                    || it.contains("no server ads available")
                    || it.contains("no ads source")
                    || it.contains("load no ad")
                ) AdStatus.NO_FILL
                else if (it.contains("Network error")
                    || "network exception".equals(it, ignoreCase = true)
                ) AdStatus.NO_CONNECTION
                else AdStatus(0, it)
        }
    } ?: AdStatus.NO_FILL
}

fun MediationRequest.getPlacementId(): String? {
    // The key is the request format's label followed by "_placement".
    return getStringParameter("${format.getLabel()}_placement")
}

fun MediationRequest.applyWatermark(handler: BaseExtraInterfaceForHandler) {
    try {
        // Nothing is set when the request has no google_watermark parameter; otherwise the value's
        // string form goes under the watermark key of a new JSON object.
        getParameter("google_watermark")?.let {
            handler.setExtraInfo(JSONObject().put("watermark", it.toString()))
        }
    } catch (e: JSONException) {
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Failed to apply watermark")
        }
    }
}
