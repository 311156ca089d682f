/*
 * Registers Google-backed auth and analytics implementations with Koin and exposes Play Services
 * helpers that pull their arguments from the global Koin context. Koin must therefore be started
 * before those helpers are called.
 */
package ru.garrimex.guitarsongs.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import ru.garrimex.googlesdk.FirebaseAuthService
import ru.garrimex.googlesdk.GoogleAuthManager
import ru.garrimex.googlesdk.PlayServicesHelper
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTracker
import ru.garrimex.guitarsongs.core.analytics.FirebaseAnalyticsBackend

object GoogleSdkComponent:KoinComponent {
    val module = module {
        declareModule(this)
    }

    /**
     * Both arguments are resolved by type from Koin, matching the parameter types the helper
     * declares.
     */
    fun isGooglePlayAvailable(): Boolean =
        PlayServicesHelper.shouldShowPrompt(get(), get())

    fun showGooglePlayDialog(activity: Activity): Dialog =
        PlayServicesHelper.createErrorDialog(activity, get())

    fun initGoogleSdk(context: Context, analytics: AnalyticsLogger){
        PlayServicesHelper.installSecurityProvider(context, analytics)
    }

    private fun declareModule(module: Module): Unit =
        module.run {
            // Each implementation is one shared instance that is also served under its interface
            // type.
            singleOf(::FirebaseAuthService) { bind<GoogleAuthManager>() }
            singleOf(::FirebaseAnalyticsBackend) { bind<AnalyticsTracker>() }
        }
}
