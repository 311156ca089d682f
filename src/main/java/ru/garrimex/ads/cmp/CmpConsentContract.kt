package ru.garrimex.ads.cmp

import ru.garrimex.guitarsongs.core.NamedItem

/**
 * Consent management platform: the user's ad consent state and the screen hooks that refresh it
 * or show its forms.
 */
interface CmpConsentContract {
    val state: ConsentState

    fun addListener(listener: ConsentListener)

    /** Refreshes the consent state and asks for consent on the screen when it is required. */
    fun resume(screen: NamedItem)

    fun pause(screen: NamedItem)

    /** Shows the privacy options form, where the user can change the given consent. */
    fun show(screen: NamedItem)

    fun interface ConsentListener {
        fun onStateChanged(state: ConsentState)
    }

    sealed class ConsentState {
        data object Unknown : ConsentState()
        data object NotRequired : ConsentState()
        data object Required : ConsentState()
        data object Obtained : ConsentState()

        /** Ads may be requested only when consent is not needed or has been given. */
        fun isAllowed(): Boolean = this == NotRequired || this == Obtained
    }
}
