/*
 * Models the settings steps as a sealed set: idle, loading or invoice linking with a message,
 * loaded purchase items with a linking-dialog flag, or an error with an optional sync-settings
 * button.
 */
package ru.garrimex.guitarsongs.core.screens.settings

sealed interface SettingsStep2 {
    object Idle : SettingsStep2
    data class Loading(val message: String) : SettingsStep2
    data class LinkingInvoice(val message: String) : SettingsStep2
    data class Loaded(
        val items: List<PurchaseItem>,
        val isLinkingDialogVisible: Boolean = false,
    ) : SettingsStep2

    data class Error(
        val message: String,
        val hasOpenSyncSettingsButton: Boolean = false,
    ) : SettingsStep2
}
