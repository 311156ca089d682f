package ru.garrimex.guitarsongs.core.screens.settings

/**
 * One-shot effects of the premium features screen.
 */
sealed interface PremiumEffect {
    data class ShowMessage(val message: String) : PremiumEffect
}
