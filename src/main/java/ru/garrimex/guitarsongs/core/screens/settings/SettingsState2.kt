/*
 * Describes the settings purchase state: the current step, the screen, restore-purchases
 * visibility and an optional offer URL. The derived isDisableAdsAvailable reads purchased items
 * only from a Loaded step.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.billing.toFeature
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.screens.base.mvi.ViewIntent

/**
 * For example, Loaded with no purchased items gives isDisableAdsAvailable true. A purchased item
 * mapping to DisableAds gives false, and Idle or Error also gives false.
 */
data class SettingsState2(
    val step: SettingsStep2,
    val screen: NamedItem? = null,
    val restorePurchasesButtonVisible: Boolean = false,
    val purchaseOfferUrl: String? = null,
) : ViewIntent {
    // True once items are loaded and none of the purchased ones grants the ad-free feature.
    val isDisableAdsAvailable: Boolean
        get() = (step as? SettingsStep2.Loaded)
            ?.items
            ?.filter { it.isPurchased }
            ?.map { it.product.toFeature() }
            ?.any { it == PurchaseFeature.DisableAds }
            ?.not() ?: false

    override fun toString(): String {
        return "State(step=$step" +
                ", screen=$screen" +
                ", isRestorePurchasesButtonVisible=$restorePurchasesButtonVisible" +
                ", purchaseOfferUrl=$purchaseOfferUrl)"
    }
}
