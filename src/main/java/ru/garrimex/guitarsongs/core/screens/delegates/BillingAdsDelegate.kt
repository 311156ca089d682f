/*
 * Combines in-app billing state and rewarded ads behind one interactor. Billing manager callbacks
 * arrive in onPurchaseUpdated and are mapped into the delegate's own BillingState, and every
 * assignment of that state is pushed to the registered InteractorCallback observers. Rewarded-ad
 * status changes go instead to the ScreenInteractor listeners. A feature request made through
 * setSongType waits in pendingRequest until the ad reports a reward, and the feature's rewarded
 * time is then saved in AppSettings. The billing manager is created in init with this object as
 * its listener, and a network listener resets failed or cache-only states so that billing setup
 * can run again.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import kotlin.properties.Delegates
import ru.garrimex.guitarsongs.billing.BillingManager
import ru.garrimex.guitarsongs.billing.PurchaseListener
import ru.garrimex.guitarsongs.billing.PurchaseMapper
import ru.garrimex.guitarsongs.billing.toFeature
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdSdk
import ru.garrimex.guitarsongs.core.ads.AdSdkFactory
import ru.garrimex.guitarsongs.core.ads.RewardedAdListener2
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logError
import ru.garrimex.guitarsongs.core.analytics.logInAppPurchaseDays
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.error.messageOf
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor.BillingState
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback
import ru.garrimex.guitarsongs.screens.interactors.InteractorStatus
import ru.garrimex.guitarsongs.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.screens.interactors.isTerminal
import ru.garrimex.platform.StateObservable

class BillingAdsDelegate(
    gsContext: DeviceEnvironment,
    private val appPreferences: AppSettings,
    private val localizer: Localizer,
    private val analytics: AnalyticsLogger,
    private val logger: Logger,
    networkMonitor: StateObservable,
    billingSdkFactory: PurchaseMapper,
    private val rewardedAdRotatorFactory: AdSdkFactory
) : BillingInteractor,
    PurchaseListener,
    RewardedAdListener2,
    KoinAware {
    private val isFullVersion = gsContext.isPremium
    /**
     * Free DisableAds uses reported by countOf: effectively unlimited when the environment is
     * premium or deviceModel equals "rus", otherwise 3.
     */
    private val disableAdsLimit: Int =
        if (gsContext.isPremium || gsContext.deviceModel == "rus")
            Int.MAX_VALUE
        else
            3
    // observers
    private val observers = mutableListOf<InteractorCallback>()
    /**
     * Screen listeners receive rewarded-ad status changes, reload or refresh calls, and error
     * messages; they are kept apart from observers, which receive billing state.
     */
    private val listeners = mutableListOf<ScreenInteractor>()
    // states
    private var rewardedAdStatus: InteractorStatus by Delegates.observable(
        initialValue = InteractorStatus.Idle(65535),
        onChange = { _, old, new ->
            debug(logger, "rstate: $old -> $new")
            listeners.forEach {
                // The observable delegate runs on every assignment, even of an equal value, so
                // each listener gets the new status through openSong.
                it.openSong(new)
            }
        }
    )

    /**
     * Every set, including assigning the current value again, passes the state to each observer;
     * the setter is private, so only this class drives transitions.
     */
    override var state: BillingState by Delegates.observable(
        initialValue = BillingState.NotInitialized,
        onChange = { _, old, new ->
            debug(logger, "bstate: $old -> $new")
            observers.forEach { it.onResult(this, state) }
        }
    )
        private set
    /**
     * The feature and screen waiting for a rewarded ad; cleared after a reward and also when
     * deleteSong starts an ad with no feature.
     */
    private var pendingRequest: Pair<PurchaseFeature?, NamedItem>? = null

    private var rewardedAd: AdSdk? = null
    private val networkListener = StateObservable.StateListener {
        onNetworkAvailable(it)
    }
    private val billingSdk: BillingManager

    init {
        info(logger, "acb: st.")
        networkMonitor.addListener(networkListener)
        // Created after the network listener is registered; the factory receives this delegate as
        // the purchase listener, so SDK callbacks land in onPurchaseUpdated.
        billingSdk =
            billingSdkFactory.toPurchase(this)
    }

    /**
     * Creates the ad instance lazily, registers this delegate as its listener and reuses the same
     * instance on later calls.
     */
    private fun getOrCreateRewardedAd(): AdSdk {
        rewardedAd?.let { return it }

        val ad = rewardedAdRotatorFactory.create()
        ad.setListener(this)
        rewardedAd = ad
        return ad
    }

    override fun onErrorCode(code: Int) {
        setRewardedStatus(InteractorStatus.Idle(code))
    }

    override fun onCoinsRewarded(coins: Int) {
        setRewardedStatus(InteractorStatus.Idle(coins))
    }

    override fun deleteSong(screen: NamedItem) {
        pendingRequest = null
        val ad = getOrCreateRewardedAd()
        if (!ad.isLoaded()) ad.show(screen)
    }

    override fun addListener(listener: ScreenInteractor) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ScreenInteractor) {
        listeners.remove(listener)
    }

    /**
     * On reconnection, an unrecoverable error or an initialization served from a cached result
     * drops back to NotInitialized, so the next setFavorite call runs billing setup again.
     */
    private fun onNetworkAvailable(isAvailable: Boolean) {
        if (isAvailable && (state is BillingState.UnrecoverableError || (state is BillingState.Initialized && (state as BillingState.Initialized).withCachedResult))) {
            state = BillingState.NotInitialized
        }
    }

    /**
     * Does nothing when no request is pending; otherwise starts loading the ad for the saved
     * screen.
     */
    private fun showPendingRewardedAd() {
        val request = pendingRequest ?: return
        getOrCreateRewardedAd().startLoad(request.second)
    }

    override fun getProductDetails(product: BillingProduct) =
        billingSdk.getProductDetails(product)

    /**
     * Moves to Uninitialized before setup starts; setup results come back later through
     * onPurchaseUpdated.
     */
    private fun restorePurchases(screen: NamedItem) {
        state = BillingState.Uninitialized
        billingSdk.startBillingSetup(screen)
    }

    @Suppress("unused")
    fun onPause() {
        rewardedAd?.onPause()
    }

    fun bindAdScreen(screen: NamedItem) {
        rewardedAd?.init(screen)
    }

    fun restoreState(screen: NamedItem, data: Bundleable) {
        billingSdk.onActivityResult(screen, data)
    }

    override fun setFavorite(screen: NamedItem, setAdded: Boolean) {
        // Setup is forced when setAdded is true; otherwise it runs only from the NotInitialized,
        // RecoverableError or Disposed states.
        if (setAdded || state == BillingState.NotInitialized || state is BillingState.RecoverableError || state == BillingState.Disposed) {
            restorePurchases(screen)
        }
    }

    override fun startPurchase(product: BillingProduct) = billingSdk.getProduct(product)

    /**
     * requireIdleState throws ErrorCodeException(33) unless billing is Initialized. The state is
     * Disposed while the purchase flow launches, and a launch failure is logged, sets
     * Initialized(true) and is rethrown wrapped with code 108.
     */
    fun purchase(screen: NamedItem, product: BillingProduct) {
        requireIdleState(screen)
        state = BillingState.Disposed
        try {
            billingSdk.launchPurchase(screen, product)
        } catch (e: Exception) {
            analytics.logError("ia", "BPF: $e")
            state = BillingState.Initialized(true)
            throw ErrorCodeException(108, e)
        }
    }

    /**
     * Acts only when the pending request carries a feature. The rewarded time is saved, DisableAds
     * also runs the consume handler and notifies observers again, and then the request is cleared
     * and the rewarded status reset.
     */
    override fun onRewarded() {
        pendingRequest?.let { (feature, _) ->
            if (feature != null) {
                appPreferences.setRewardedFeaturesTime(feature)
                if (feature == PurchaseFeature.DisableAds) {
                    onConsumeError(BillingProduct.DisableAds, null)
                    // This works only because the observable delegate fires its callback even when
                    // the new value equals the old one.
                    state = state // notify observers
                }
                pendingRequest = null
                setRewardedStatus(InteractorStatus.Idle(65535))
            }
        }
    }

    override fun isInLibrary(screen: NamedItem) =
        billingSdk.canRestore(screen)

    override fun setSongType(screen: NamedItem, feature: PurchaseFeature) {
        pendingRequest = feature to screen
        showOrLoadRewardedAd(screen)
    }

    /**
     * After the ad closes, the status becomes Loaded and any pending request starts a new load.
     */
    override fun onAdClosed() {
        setRewardedStatus(InteractorStatus.Loaded)
        showPendingRewardedAd()
    }

    /**
     * A RecoverableError triggers one setup attempt. Because setup first sets Uninitialized, the
     * second check throws unless a callback has already set Initialized during startBillingSetup.
     */
    private fun requireIdleState(screen: NamedItem) {
        if (state !is BillingState.Initialized) {
            if (state is BillingState.RecoverableError) restorePurchases(screen)
            if (state !is BillingState.Initialized) {
                throw ErrorCodeException(33)
            }
        }
    }

    /**
     * True only when the billing manager is Ready and its effective features contain the feature;
     * every other manager state gives false.
     */
    private fun isFeaturePurchased(feature: PurchaseFeature): Boolean {
        return (billingSdk.state as? BillingManager.BillingState.Ready)?.effectiveFeatures?.contains(
            feature
        ) ?: false
    }

    /**
     * Sets Initialized(false), then asks listeners to reload songs for DisableAds or to refresh
     * for any other product, and logs the product name with the install date.
     */
    override fun onConsumeError(product: BillingProduct, message: String?) {
        state = BillingState.Initialized(false)
        listeners.forEach {
            if (product == BillingProduct.DisableAds)
                it.loadSongs()
            else
                it.refresh()
        }
        analytics.logInAppPurchaseDays(product.name, appPreferences.installDate)
    }

    // PurchaseListener
    override fun onPurchaseUpdated(
        billingSdk: BillingManager,
        state: BillingManager.BillingState
    ) {
        // SDK Uninitialized and Initializing leave this state unchanged, while NeedToShowDialog
        // maps to Initializing.
        when (state) {

            is BillingManager.BillingState.NeedToShowDialog -> {
                this.state = BillingState.Initializing
            }

            is BillingManager.BillingState.Uninitialized -> {
                return
            }

            is BillingManager.BillingState.Initializing -> {
                return
            }

            is BillingManager.BillingState.Ready -> {
                val adDisabled = isFeaturePurchased(PurchaseFeature.DisableAds)
                info(logger, "acb: bis. ads d $adDisabled")
                // In a premium environment where DisableAds is not purchased, an in-progress
                // rewarded DisableAds period is recorded as a usage.
                if (isFullVersion && !adDisabled) {
                    if (appPreferences.isRewardedFeaturesInProgress(PurchaseFeature.DisableAds))
                        appPreferences.registerFeatureUsage(PurchaseFeature.DisableAds)
                }
                this.state = BillingState.Initialized(state.isWithCachedResult)
            }

            is BillingManager.BillingState.Unavailable -> {
                // Unavailable after a successful initialization only logs a warning and keeps the
                // state. Otherwise it becomes UnrecoverableError, which onNetworkAvailable can
                // reset later.
                if (this.state is BillingState.Initialized) {
                    analytics.logWarning(
                        "ia",
                        "acb: bif. ads r, ${state.exception.messageOf()}"
                    )
                } else {
                    analytics.logError(
                        "ia",
                        "acb: bif. ads r, ${state.exception.messageOf()}"
                    )
                    this.state = BillingState.UnrecoverableError(state.exception)
                }
            }

            is BillingManager.BillingState.RecoverableError -> {
                this.state = BillingState.RecoverableError(state.exception)
            }
        }
    }

    private fun setRewardedStatus(newStatus: InteractorStatus) {
        rewardedAdStatus = newStatus
    }

    /**
     * Sets Closed before attaching the SDK to the screen.
     */
    override fun addSong(screen: NamedItem) {
        state = BillingState.Closed
        billingSdk.onScreenAttached(screen)
    }

    /**
     * Remaining free uses are a fixed limit minus the stored usage count. For example, PrintSongs
     * with 2 recorded uses gives 3 - 2 = 1, and FullPro is always 0.
     */
    override fun countOf(feature: PurchaseFeature): Int {
        return when (feature) {
            PurchaseFeature.FullPro -> 0
            PurchaseFeature.DisableAds -> disableAdsLimit - appPreferences.disableAdsFeatureForFreeUsagesCount
            PurchaseFeature.PrintSongs -> 3 - appPreferences.printFeatureFreeUsagesCount
            PurchaseFeature.SharePlaylists -> 1 - appPreferences.sharePlaylistsFeatureFreeUsagesCount
            PurchaseFeature.GoogleDrive -> 3 - appPreferences.googleDriveFeatureFreeUsagesCount
            PurchaseFeature.Dropbox -> 3 - appPreferences.dropboxFeatureFreeUsagesCount
        }
    }

    /**
     * A feature counts as available when it is purchased or within a rewarded period; DisableAds
     * also counts as available whenever isTerminal holds for the billing state.
     */
    override fun isAvailableFor(feature: PurchaseFeature): Boolean {

        val featureEnabled = isFeaturePurchased(feature) || appPreferences.isRewardedFeaturesInProgress(feature)

        if (feature == PurchaseFeature.DisableAds)
            return state.isTerminal() || featureEnabled
        return featureEnabled
    }

    override val selectedIds: Set<BillingProduct> get() =
        (billingSdk.state as? BillingManager.BillingState.Ready)?.products ?: emptySet()

    /**
     * The new observer receives the current state at once.
     */
    override fun addErrorListener(observer: InteractorCallback) {
        observers.add(observer)
        observer.onResult(this, state)
    }

    /**
     * A loaded ad goes straight to showPendingRewardedAd; otherwise the status becomes Loading and
     * show is called.
     */
    private fun showOrLoadRewardedAd(screen: NamedItem) {
        val ad = getOrCreateRewardedAd()
        when {
            ad.isLoaded() -> showPendingRewardedAd()
            else -> {
                setRewardedStatus(InteractorStatus.Loading)
                ad.show(screen)
            }
        }
    }

    override fun removeErrorListener(observer: InteractorCallback) {
        observers.remove(observer)
    }

    /**
     * True only when ads are not already disabled and the ad instance, created here if absent,
     * reports that it is initialized.
     */
    override val isReady: Boolean get() {
        return !isAvailableFor(PurchaseFeature.DisableAds) && getOrCreateRewardedAd().isInitialized()
    }

    /**
     * True when the SDK reports the product as available and its feature is not already purchased.
     */
    override fun isPurchased(product: BillingProduct): Boolean {
        return billingSdk.isProductAvailable(product) && !isFeaturePurchased(product.toFeature())
    }

    /**
     * True while the billing manager is Ready or Initializing.
     */
    override fun isBusy(): Boolean {
        val billingState = billingSdk.state
        return billingState is BillingManager.BillingState.Ready ||
                billingState is BillingManager.BillingState.Initializing
    }

    /**
     * Code 44 skips the error display and the logging; every code ends in Initialized(true).
     */
    override fun onServiceError(product: BillingProduct, code: Int, message: String) {
        if (code != 44) {
            listeners.forEach { it.showError(message) }
            analytics.logError(
                "ia",
                "$product - ($code) $message"
            )
        }
        state = BillingState.Initialized(true)
    }

    /**
     * Requires Initialized, then drops to NotInitialized before resuming the SDK.
     */
    override fun removeSong(screen: NamedItem) {
        requireIdleState(screen)
        state = BillingState.NotInitialized
        billingSdk.onResume(screen)
    }

    override fun restoreState(data: Bundleable) {
        billingSdk.restoreState(data)
    }
}
