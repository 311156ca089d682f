/*
 * Describes one row of the premium features list, holding the product, its title, a purchased flag
 * and an optional offer URL. It also maps the product to the menu action that is sent when the row
 * is clicked.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction

data class PurchaseItem(
    val product: BillingProduct,
    val text: String,
    val isPurchased: Boolean,
    val purchaseOfferUrl: String?,
) {
    /**
     * Covers six products; any other product throws IllegalStateException through error().
     */
    val featureType: MenuAction get() = when(product) {
        BillingProduct.DisableAds -> MenuAction.BuyDisableAdsFeature
        BillingProduct.PrintSongs -> MenuAction.BuyPrintFeature
        BillingProduct.SharePlaylists -> MenuAction.BuySharePlaylistsFeature
        BillingProduct.GoogleDrive -> MenuAction.BuyGoogleDriveFeature
        BillingProduct.Dropbox -> MenuAction.BuyDropboxFeature
        BillingProduct.FullPro -> MenuAction.BuyFullProFeature
        else -> error("Unsupported product type: $product")
    }
}
