/*
 * Translates LevelPlay and IronSource results into the mediation layer's own types. Every error
 * converter passes its code and message through one table that yields an AdError. Impression data
 * is turned into source id, unit id, creative id, CPM and revenue precision on a MediationAd
 * before the ad's listener hears of the impression. Network names are matched case-insensitively
 * to numeric source ids, falling back to AdSource.parse.
 */
package com.velvovik.adapters.ironsource

import android.util.Log
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.Locale

object IronSourceMapper {

    /**
     * Matches exact upper-case strings only; null or any other value, including "cpm" in lower
     * case, gives 0.
     */
    fun parseAuctionType(data: String?): Int {
        return when (data) {
            "CPM" -> 3
            "RATE" -> 2
            "BID" -> 1
            else -> 0
        }
    }

    /**
     * Codes not listed fall through to AdError(0) with the code appended to the message; for
     * example, code 9999 with message "x" gives "x; IS Code: 9999".
     */
    private fun toAdError(
        errorCode: Int,
        errorMessage: String
    ): AdError {
        return when (errorCode) {
            510 -> AdError(3, errorMessage)

            // Code 508 is split by message text: a message containing that phrase gives code 10,
            // and any other gives 7.
            508 -> if (errorMessage.contains("response does not contain")) {
                AdError(10, errorMessage)
            } else {
                AdError(7, errorMessage)
            }

            509 -> AdError.NO_FILL

            600,
            601,
            602,
            603,
            607 -> AdError(7, errorMessage)

            // The SDK message is dropped here and replaced by a fixed text.
            604 -> AdError(0, "Frequency capped")

            520 -> AdError.NO_CONNECTION

            526 -> AdError.REACHED_CAP

            606 -> AdError.NO_FILL

            608,
            609,
            1033,
            1032 -> AdError(8, errorMessage)

            1010 -> AdError(7, errorMessage)

            621,
            1158 -> AdError.NO_FILL

            612 -> AdError(7, errorMessage)

            1051 -> AdError(1, errorMessage)

            502,
            501,
            505,
            506,
            1031 -> AdError(10, errorMessage)

            1029,
            715,
            1063 -> AdError(10, errorMessage)

            2,
            624 -> AdError(10, errorMessage)

            527,
            615,
            616 -> AdError(10, errorMessage)

            626 -> AdError(10, errorMessage)

            1052,
            1055 -> AdError(8, errorMessage)

            1035 -> AdError.NO_FILL
            // This case and 1022 build the error from code 12 alone, passing no message.
            1036 -> AdError(12)

            1021 ->
                AdError(10, errorMessage)

            1019 ->
                AdError(10, errorMessage)

            1020 ->
                AdError(10, errorMessage)

            1018 -> AdError(10, errorMessage)

            1057 -> AdError(1, errorMessage)

            1064 -> AdError(1, errorMessage)

            1069 -> AdError(1, errorMessage)

            1067 -> AdError(1, errorMessage)

            1066 -> AdError(1, errorMessage)

            1065 -> AdError(1, errorMessage)

            1054 -> AdError(1, errorMessage)

            1022 -> AdError(12)

            1023 -> AdError(1, errorMessage)

            1068 -> AdError(1, errorMessage)

            1024 -> AdError.NO_FILL
            1058 -> AdError.NO_FILL

            else -> AdError(0, "$errorMessage; IS Code: $errorCode")
        }
    }

    /**
     * The three public converters differ only in their input type and read errorCode and
     * errorMessage the same way.
     */
    fun fromIronSourceError(error: IronSourceError): AdError {
        return toAdError(error.errorCode, error.errorMessage)
    }

    fun fromLevelPlayAdError(error: LevelPlayAdError): AdError {
        return toAdError(error.errorCode, error.errorMessage)
    }

    fun fromLevelPlayInitError(error: LevelPlayInitError): AdError {
        return toAdError(error.errorCode, error.errorMessage)
    }

    fun copyAdInfo(target: MediationAd, source: MediationAd) {
        // The listed fields are copied unconditionally; sourceName is the only guarded one, so
        // otherwise the target keeps its own name.
        target.sourceId = source.sourceId
        // 32: the source is not one of the known networks
        if (target.sourceId == 32) {
            target.sourceName = source.sourceName
        }
        target.cpm = source.cpm
        target.revenuePrecision = source.revenuePrecision
        target.unitId = source.unitId
        target.creativeId = source.creativeId
    }

    fun applyImpressionData(
        ad: MediationAd,
        impressionData: LevelPlayImpressionData,
        auctionId: String?,
        source: MediationAd?
    ) {
        // Impressions from another auction are ignored entirely, including the onAdImpression
        // call.
        if (impressionData.auctionId == auctionId) {
            // A non-null source from the registry takes priority over the impression data.
            if (source != null) {
                copyAdInfo(ad, source)
            } else {
                applyNetworkSource(ad, impressionData.adNetwork)
                impressionData.creativeId?.let { ad.creativeId = it }
                impressionData.instanceId?.let { ad.unitId = it }
                // Revenue is scaled by 1000 into cpm, so 0.0025 becomes 2.5. Precision is set only
                // when revenue is present.
                impressionData.revenue?.let {
                    ad.cpm = it * 1000.0
                    ad.revenuePrecision = parseAuctionType(impressionData.precision)
                }
            }
            ad.listener?.onAdImpression(ad)
        }
    }

    fun applyNetworkSource(
        ad: MediationAd,
        networkName: String?
    ) {
        // A null name leaves sourceId untouched.
        if (networkName == null) return
        // Lowercasing with Locale.ENGLISH keeps matching independent of the device locale, so
        // "IronSourceAds" or "UnityAds" match on any device.
        val source = when (networkName.lowercase(Locale.ENGLISH)) {
            "smaato" -> 18
            "admob" -> 0
            "superawesome" -> 6
            "verve" -> 29
            "fyber" -> 11
            "vungle" -> 1
            "unityads" -> 4
            "ironsource",
            "ironsourceads" -> 14
            "facebook" -> 9
            "inmobi" -> 10
            "chartboost" -> 3
            "hyprmx" -> 16
            "yandex",
            "yandexads" -> 15
            "pangle" -> 24
            "bigo" -> 19
            "ogury" -> 20
            "mintegral" -> 23
            else -> AdSource.parse(networkName)
        }
        ad.sourceId = source
        // Unmapped networks (32) are attributed to IronSource (14)
        if (ad.sourceId == 32) {
            ad.sourceId = 14
            Log.w("CAS.AI", "IronSource failed to map source id for: $networkName")
        }
    }
}
