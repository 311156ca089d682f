/*
 * Immutable set of advertising strings and flags that switch application behaviour; as a data
 * class it gets equality, hashing and copy from its six constructor properties.
 */
package ru.garrimex.guitarsongs.core.entities

/**
 * Признаки для переключения поведения приложения
 */
data class GsFeature(
    val adKeywords: String,
    val adsPriorityList: String,
    val specialOfferCode: String,
    val adsEnabled: Boolean,
    val shouldUseStrictAdShowMode: Boolean,
    val canReuseYandexBannerOnOtherActivity: Boolean
) {
    /**
     * Replaces the generated toString with a fixed template that interpolates all six properties
     * in declaration order.
     */
    override fun toString(): String =
        "GsFeature(adKeywords=$adKeywords, adsPriorityList=$adsPriorityList, specialOfferCode=$specialOfferCode, a=$adsEnabled, shouldUseStrictAdShowMode=$shouldUseStrictAdShowMode, canReuseYandexBannerOnOtherActivity=$canReuseYandexBannerOnOtherActivity)"
}
