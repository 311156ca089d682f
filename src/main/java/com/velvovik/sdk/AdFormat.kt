package com.velvovik.sdk

/**
 * Ad formats. index is the format's slot in per-format tables and queues.
 */
enum class AdFormat(val index: Int, private val paramKey: String, private val label: String) {
    BANNER(0, "banner", "Banner"),
    INTERSTITIAL(1, "inter", "Interstitial"),
    REWARDED(2, "reward", "Rewarded"),
    APP_OPEN(3, "appopen", "AppOpen"),
    NATIVE(4, "native", "Native"),
    MEDIUM_RECTANGLE(5, "banner", "MREC"),
    INLINE_BANNER(6, "banner", "InlineBanner");

    /** Formats shown inside a view of the app. */
    fun isAdView(): Boolean =
        this == BANNER || this == MEDIUM_RECTANGLE || this == INLINE_BANNER || this == NATIVE

    /** Banner formats: an ad view that is not native. */
    fun isBanner(): Boolean = isAdView() && this != NATIVE

    fun getFlag(): Int = 1 shl index

    /** Prefix of this format's keys in the mediation parameters, such as "banner_id". */
    fun getParamKey(): String = paramKey

    fun getLabel(): String = label
}
