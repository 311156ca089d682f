/*
 * Connects the main screen's ad view to AdsInteractor. A view handler registered in init captures
 * a MainAdsView. onCreate then adds this presenter as an ad listener and reports the screen
 * resumed, and clearSelection removes the listener and reports it paused. Ad events for the view's
 * own ad type fetch that ad and pass it to hideAd. A billing result that makes DisableAds
 * available, or onAdsDisabled, clears the slot with showAd(null). The presenter joins
 * filesInteractor's error listeners at construction and leaves them when its scope closes.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.interactors.AdsInteractor
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback

class AdsPresenter(
    scope: Scope,
    private val adsInteractor: AdsInteractor,
) : BasePresenter2(scope), InteractorCallback, AdsInteractor.AdListener2 {

    private var view: MainAdsView? = null

    private fun setView(v: MainAdsView) {
        view = v
    }

    /**
     * Does nothing when no view is attached or its ad type is NoAd. Otherwise the listener is
     * removed before the pause is reported, so later ad events no longer reach this presenter.
     */
    override fun clearSelection() {
        super.clearSelection()
        val v = view
        if (v != null) {
            val adType = v.adType
            if (adType != AdType.NoAd) {
                adsInteractor.removeListener(this)
                adsInteractor.onScreenPaused(v, adType)
            }
        }
    }

    override fun onAdsDisabled() {
        view?.showAd(null)
    }

    /**
     * Subscribes only when a view is attached, it wants an ad and isAdReady() is true. The
     * listener is added before onScreenResumed, so any event raised during the resume can already
     * reach onAdEvent.
     */
    override fun onCreate() {
        super.onCreate()
        val v = view
        if (v == null
            || v.adType == AdType.NoAd
            || !v.isAdReady()
        ) {
            return
        }
        adsInteractor.addListener(this)
        adsInteractor.onScreenResumed(v)
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        filesInteractor.removeErrorListener(this)
    }

    /**
     * Events for another ad type, or arriving with no view attached, are ignored. It also returns
     * early when getOrCreateAd yields null.
     */
    override fun onAdEvent(adType: AdType) {
        analytics.logger.info("bapd:: bir, $view, $adType")
        val v = view
        if (v == null || v.adType != adType) return
        val ad = adsInteractor.getOrCreateAd(adType) ?: return
        view?.hideAd(ad)
    }

    override fun onResult(interactor: BillingInteractor, state: BillingInteractor.BillingState) {
        runWhenActive {
            val bap = interactor.isAvailableFor(PurchaseFeature.DisableAds)
            logger2.info("bapd:: bic, $bap")
            // Only a true result for DisableAds clears the slot; a false result leaves the current
            // ad in place.
            if (bap) {
                view?.showAd(null)
            }
        }
    }

    init {
        filesInteractor.addErrorListener(this)
        // Only a MainAdsView is claimed by returning true; any other view is rejected with false
        // and left for other handlers.
        registerViewHandler {
            if (it is MainAdsView) {
                setView(it)
                true
            } else {
                false
            }
        }
    }
}
