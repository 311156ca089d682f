/*
 * Renders one purchase row of a lazy list. The item at the given index is shown with the localized
 * purchased, not-purchased and buy labels, and a press on the row reports that item through
 * onClick.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.garrimex.guitarsongs.core.utils.Localizer

class LazyItemsContent(
    private val items: List<PurchaseItem>,
    private val localizer: Localizer,
    private val onClick: (SettingsEvent2) -> Unit
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Because remember is keyed on onClick and item, the same ItemClickAction is kept across
        // recompositions until either key changes, so PurchaseItemView gets a stable callback.
        PurchaseItemView(
            item = item,
            purchasedLabel = localizer.getPurchasedLabel(),
            notPurchasedLabel = localizer.getNotPurchasedLabel(),
            buttonText = localizer.getBuyLabel(),
            onPurchase = remember(onClick, item) { ItemClickAction(onClick, item) }
        )
    }
}
