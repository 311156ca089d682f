/*
 * A no-argument callback that sends a PurchaseClicked event carrying its item to onClick.
 */
package ru.garrimex.guitarsongs.core.screens.settings

class ItemClickAction(
    private val onClick: (SettingsEvent2) -> Unit,
    private val item: PurchaseItem
) : Function0<Unit> {

    fun notifyClick() = onClick(SettingsEvent2.PurchaseClicked(item))

    override fun invoke() = notifyClick()
}
