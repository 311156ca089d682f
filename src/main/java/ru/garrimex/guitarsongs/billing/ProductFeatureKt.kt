/*
 * Maps each billing product to the feature it unlocks. Discounted and limited variants share their
 * base feature, so several products can yield one feature.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature

/**
 * The when has no else branch, so adding a new BillingProduct without a mapping here stops the
 * code from compiling.
 */
internal fun BillingProduct.toFeature(): PurchaseFeature =
    when (this) {
        BillingProduct.FullPro,
        BillingProduct.FullProLimited,
        BillingProduct.FullProWithDiscount -> PurchaseFeature.FullPro
        BillingProduct.DisableAds,
        BillingProduct.DisableAdsWithDiscount -> PurchaseFeature.DisableAds
        BillingProduct.PrintSongs -> PurchaseFeature.PrintSongs
        BillingProduct.SharePlaylists -> PurchaseFeature.SharePlaylists
        BillingProduct.GoogleDrive -> PurchaseFeature.GoogleDrive
        BillingProduct.Dropbox -> PurchaseFeature.Dropbox
    }
