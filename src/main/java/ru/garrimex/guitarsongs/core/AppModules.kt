/*
 * Registers the app's dependency definitions with Koin. Consent and ad factory implementations are
 * singletons, each also bound to an interface so consumers can request it by that interface. A
 * RefreshTask is defined only inside ScopeHolder scopes and is built from arguments supplied when
 * it is requested.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import ru.garrimex.ads.cmp.CmpConsentContract
import ru.garrimex.guitarsongs.ads.AdFactoryImpl
import ru.garrimex.guitarsongs.ads.InterstitialManagerFactory
import ru.garrimex.guitarsongs.ads.RewardedManagerFactory
import ru.garrimex.guitarsongs.ads.cmp.UmpConsentManager
import ru.garrimex.guitarsongs.core.ads.AdFactory
import ru.garrimex.guitarsongs.core.ads.AdSdkFactory
import ru.garrimex.guitarsongs.core.ads.InterstitialAdFactory
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.taskmanager.ScopeHolder
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.DefaultTask
import ru.garrimex.guitarsongs.core.model.taskmanager.tasks.RefreshTask

object AppModules {
    val module = module {
        // singleOf builds its constructor arguments from the container on first request, and bind
        // adds the interface as a second lookup type for the same instance.
        singleOf(::UmpConsentManager) { bind<CmpConsentContract>() }
        singleOf(::InterstitialManagerFactory) { bind<InterstitialAdFactory>() }
        singleOf(::AdFactoryImpl) { bind<AdFactory>() }
        singleOf(::RewardedManagerFactory) { bind<AdSdkFactory>() }

        scope<ScopeHolder> {
            // Parameters must be passed in this order, repository then flag: parametersOf(repo,
            // true) yields DefaultTask(get(), repo, true). Being scoped, the first instance is
            // reused within that scope.
            scoped<RefreshTask> { (db: SongRepository, isTemp:Boolean) -> DefaultTask(get(), db, isTemp) }
        }
    }
}
