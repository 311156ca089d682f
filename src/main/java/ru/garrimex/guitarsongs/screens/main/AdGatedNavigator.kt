/*
 * Puts two navigation steps behind an optional interstitial ad: finishing the attached screen's
 * activity, and starting another activity for a result. Both proceed and launchIntent do nothing
 * until attachScreen has run. Each reads the boolean extra "KFAA", and when ads are enabled and
 * the extra is true it passes the step to showInterstitial, running the step itself only if that
 * call returns false. The remaining methods just forward screen lifecycle events to AdsInteractor.
 */
package ru.garrimex.guitarsongs.screens.main

import android.content.Intent
import ru.garrimex.guitarsongs.activities.requireBaseActivity
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.interactors.AdsInteractor
import ru.garrimex.platform.toActivity

class AdGatedNavigator(
    private val adsInteractor: AdsInteractor,
    private val adsEnabled: Boolean
) {
    private var screen: NamedItem? = null

    fun attachScreen(screen: NamedItem) {
        this.screen = screen
    }

    fun detachScreen(screen: NamedItem) {
        adsInteractor.onScreenDisposed(screen)
        this.screen = null
    }

    fun onScreenStart(screen: NamedItem) {
        adsInteractor.onScreenLeft(screen)
    }

    fun onScreenVisibilityChanged(screen: NamedItem, visible: Boolean) {
        adsInteractor.onScreenShown(screen, visible)
    }

    fun proceed() {
        val screen = this.screen ?: return
        // When the activity was started with the "KFAA" flag, an interstitial may run the finish action itself
        val shouldProceed = !adsEnabled || !screen.toActivity().intent.getBooleanExtra("KFAA", false) ||
            !adsInteractor.showInterstitial(screen, finishAction)
        if (shouldProceed) finishAction()
    }

    fun launchIntent(intent: Intent, requestCode: Int = 120) {
        val screen = this.screen ?: return
        val forceAdAfter = intent.getBooleanExtra("KFAA", false)
        // Captures this screen, so the launch still targets it even if the screen is detached
        // before an ad calls the lambda back.
        val proceedAction = { startForResult(screen, intent, requestCode) }

        // Short-circuit order matters: showInterstitial is called only when ads are enabled and
        // the launched intent carries KFAA true, and only a true result stops the launch from
        // running here.
        if (!adsEnabled || !forceAdAfter || !adsInteractor.showInterstitial(screen, proceedAction)) {
            proceedAction()
        }
    }

    private val finishAction = { finish() }

    /**
     * Reads the screen when it runs, not when the ad was requested, so a finish that comes after
     * detachScreen does nothing.
     */
    private fun finish() {
        screen?.toActivity()?.finish()
    }

    private fun startForResult(screen: NamedItem, intent: Intent, requestCode: Int) {
        screen.requireBaseActivity().startActivityForResultCode(intent, requestCode)
    }
}
