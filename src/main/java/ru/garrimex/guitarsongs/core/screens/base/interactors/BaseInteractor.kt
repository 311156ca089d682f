/*
 * Gives every interactor lazily resolved access to shared app services from one Koin scope, plus a
 * hook that runs when that scope closes. Each service is looked up in the scope only when its
 * property is first read, so a subclass that never uses, say, the logger never resolves it.
 * Subclasses override onScopeClosed to release listeners or subscriptions they set up in their own
 * constructors.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenDataInteractor
import ru.garrimex.guitarsongs.core.utils.Localizer

abstract class BaseInteractor(private val koinScope: Scope) : KoinAware, KoinScopeComponent {


    /**
     * Exposes the constructor's scope as the KoinScopeComponent scope, so Koin lookups through
     * this component use the same scope as the services below.
     */
    override val scope get() = koinScope


    /**
     * With SYNCHRONIZED, first reads from several threads at once still run each scope lookup only
     * once.
     */
    private val settingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<DeviceEnvironment>() }
    private val loggerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<Logger>() }
    private val analyticsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<AnalyticsTrackerImpl>() }
    private val fileUtilsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<Localizer>() }
    private val preferencesLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<AppSettings>() }
    private val repositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<SongsModel>() }
    private val navigatorLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { koinScope.get<ScreenDataInteractor>() }

    protected val analytics by analyticsLazy
    protected val preferences by preferencesLazy
    protected val repository by repositoryLazy
    protected val settings by settingsLazy
    protected val fileUtils by fileUtilsLazy
    protected val logger by loggerLazy
    protected val navigator by navigatorLazy

    /**
     * The callback is registered as soon as the object is constructed, and onScopeClosed is called
     * virtually, so subclass overrides run when the scope closes.
     */
    init {
        koinScope.registerCallback(object : ScopeCallback {
            override fun onScopeClose(scope: Scope) {
                onScopeClosed()
            }

        })
    }

    protected open fun onScopeClosed(){}

    companion object {
        /**
         * Default number of items handled in one go.
         */
        const val DEFAULT_LIMIT = 100
    }
}
