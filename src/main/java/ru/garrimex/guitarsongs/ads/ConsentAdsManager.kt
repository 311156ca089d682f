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
     * Set only through setAdControlListener; until then, state changes reach no listener.
     */
    var listener: AdController.AdControllerListener? = null
        private set
    init {
        consentManager.addListener(object: CmpConsentContract.ConsentListener {
            override fun onStateChanged(state: CmpConsentContract.ConsentState) {
                state.run {
                    // Only Required and Obtained trigger the reread callback; its argument is true
                    // for Required and false for Obtained.
                    if (this is CmpConsentContract.ConsentState.Required ||
                            this is CmpConsentContract.ConsentState.Obtained) {
                        onConsentRereadRequired.invoke(
                                this is CmpConsentContract.ConsentState.Required)
                    }
                    // Readiness is checked against the manager's current state, not the state
                    // passed in.
                    if (consentManager.state.isAllowed()) {
                        listener?.onAdReady(this@ConsentAdsManager)
                    }
                }
                listener?.onAdFailed(this@ConsentAdsManager)
            }
        })
    }
    override val isReady get() =
        consentManager.state == CmpConsentContract.ConsentState.Unknown
    override val isAvailable get() =
        consentManager.state.isAllowed()
    override val isEnabled: Boolean
        get() = consentManager.state == CmpConsentContract.ConsentState.NotRequired
    override val isConsentRequired: Boolean
        get() = consentManager.state == CmpConsentContract.ConsentState.Required
    /**
     * Screen lifecycle and banner calls are passed straight to the consent manager.
     */
    override fun onScreenResume(screen: NamedItem) = consentManager.resume(screen)

    override fun onScreenPause(screen: NamedItem) = consentManager.pause(screen)

    override fun showBanner(screen: NamedItem) = consentManager.show(screen)

    override fun setAdControlListener(listener: AdController.AdControllerListener?) {
        this.listener = listener
    }
}
