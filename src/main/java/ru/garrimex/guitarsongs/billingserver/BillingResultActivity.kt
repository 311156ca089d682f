/*
 * Takes a billing result intent, hands it wrapped in an IntentBundle to
 * BillingInteractor.restoreState, and finishes immediately, showing no screen.
 */
package ru.garrimex.guitarsongs.billingserver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import org.koin.core.component.KoinComponent
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor

class BillingResultActivity : Activity(), KoinComponent {
    private val billingInteractor by lazy { getKoin().get<BillingInteractor>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state marks a recreation whose intent was already forwarded, so it is
        // skipped here.
        if (savedInstanceState == null) {
            billingInteractor.restoreState(IntentBundle(this.intent))
        }
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        billingInteractor.restoreState(IntentBundle(intent))
    }
}
