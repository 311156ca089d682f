/*
 * Adapts a CMP consent manager to the AdController interface, so consent is handled like an ad.
 * The state queries read the consent manager's current state, and resume, pause and show are
 * forwarded to it. State changes are reported through the callback passed in and through the
 * listener given to setListener.
 */
package ru.garrimex.guitarsongs.ads

import ru.garrimex.ads.cmp.CmpConsentContract
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdController

/**
 * Менеджер управления показом рекламы в зависимости от согласия пользователя
 */
class ConsentAdsManager(private val consentManager: CmpConsentContract,
                        private val onConsentRereadRequired: (isConsentRequired: Boolean)->Unit
) : AdController {
    /**
     * The listener is set only through setListener, so state changes that arrive before that call
     * reach no listener.
     */
    var listener: AdController.AdControllerListener? = null
        private set
    init {
        consentManager.addListener(object: CmpConsentContract.ConsentListener {
            override fun onStateChanged(state: CmpConsentContract.ConsentState) {
                state.run {
                    if (this is CmpConsentContract.ConsentState.Required ||
                            this is CmpConsentContract.ConsentState.Obtained) {
                        // The callback receives true for Required and false for Obtained; any
                        // other state skips it.
                        onConsentRereadRequired.invoke(
                                this is CmpConsentContract.ConsentState.Required)
                    }
                    // This check reads consentManager.state and not the state passed to the
                    // listener.
                    if (consentManager.state.isAllowed()) {
                        listener?.onAdReady(this@ConsentAdsManager)
                    }
                }
                // This runs for every state change, after any onAdReady call above.
                listener?.onAdFailed(this@ConsentAdsManager)
            }
        })
    }
    /**
     * Each query reads the live state, so its result changes as soon as the consent manager's
     * state does. isReady is true only for Unknown, isEnabled only for NotRequired and isLoading
     * only for Required.
     */
    override fun isReady() =
        consentManager.state == CmpConsentContract.ConsentState.Unknown
    override fun isAvailable() =
        consentManager.state.isAllowed()
    override fun isEnabled(): Boolean =
        consentManager.state == CmpConsentContract.ConsentState.NotRequired
    override fun isLoading(): Boolean =
        consentManager.state == CmpConsentContract.ConsentState.Required
    override fun resume(screen: NamedItem) = consentManager.resume(screen)

    override fun pause(screen: NamedItem) = consentManager.pause(screen)

    override fun show(screen: NamedItem) = consentManager.show(screen)

    // Consent needs no work when a screen is attached, left or disposed.
    override fun attach(screen: NamedItem) {}

    override fun load(screen: NamedItem) {}

    override fun hide(screen: NamedItem) {}

    override fun setListener(listener: AdController.AdControllerListener?) {
        this.listener = listener
    }
}
