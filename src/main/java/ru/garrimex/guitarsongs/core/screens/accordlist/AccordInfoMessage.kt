/*
 * Carries one-off text messages from the view model to the screen for display.
 */
package ru.garrimex.guitarsongs.core.screens.accordlist

sealed interface AccordInfoMessage {
    data class ShowMessage(val message: String) : AccordInfoMessage
}
