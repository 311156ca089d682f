/*
 * Keeps the UMP consent information of the app context. resume() asks UMP for a fresh status and
 * shows the consent form when one is required. show() opens the privacy options form. Every
 * outcome, error or not, ends in onFormResult, which re-reads the status, maps it to ConsentState,
 * stores it and then calls the listeners.
 */
package ru.garrimex.guitarsongs.ads.cmp

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import ru.garrimex.ads.cmp.CmpConsentContract
import ru.garrimex.ads.cmp.CmpConsentContract.ConsentState
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.platform.ContextHolder
import ru.garrimex.platform.toActivity

/**
 * Ad consent through Google's User Messaging Platform. The state follows UMP's consent status and
 * listeners hear of every change.
 */
class UmpConsentManager(
    gsContext: ContextHolder,
    private val logger: Logger
) : CmpConsentContract {
    private val consentInformation = UserMessagingPlatform.getConsentInformation(gsContext.context)
    /**
     * Listeners are only ever added, and they are called in the order they were registered.
     */
    private val listeners = ArrayList<CmpConsentContract.ConsentListener>()

    /**
     * Taken from UMP's stored status at construction, before any update request has run.
     */
    override var state: ConsentState = readState()
        private set

    override fun addListener(listener: CmpConsentContract.ConsentListener) {
        listeners.add(listener)
    }

    override fun resume(screen: NamedItem) {
        val activity = screen.toActivity()
        // On success the form is loaded and shown only if UMP reports that one is required. On
        // failure the state is still re-read, so listeners hear the stored status either way.
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                    onFormResult(error)
                }
            },
            { error -> onFormResult(error) }
        )
    }

    override fun pause(screen: NamedItem) {
    }

    override fun show(screen: NamedItem) {
        UserMessagingPlatform.showPrivacyOptionsForm(screen.toActivity()) { error ->
            onFormResult(error)
        }
    }

    private fun onFormResult(error: FormError?) {
        if (error != null) {
            warn(logger, "UMP error ${error.errorCode}: ${error.message}")
        }
        // This runs after errors too, so listeners are notified even when the status has not
        // changed.
        updateState(readState())
    }

    /**
     * Any status outside the three named ones, UNKNOWN among them, maps to ConsentState.Unknown.
     */
    private fun readState(): ConsentState = when (consentInformation.consentStatus) {
        ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentState.NotRequired
        ConsentInformation.ConsentStatus.REQUIRED -> ConsentState.Required
        ConsentInformation.ConsentStatus.OBTAINED -> ConsentState.Obtained
        else -> ConsentState.Unknown
    }

    private fun updateState(newState: ConsentState) {
        state = newState
        // The state is assigned before the loop, so a listener that reads state during its
        // callback sees the new value.
        for (listener in listeners) listener.onStateChanged(newState)
    }
}
