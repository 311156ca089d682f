/*
 * Merges several billing SDKs into one BillingManager. It registers itself as the listener of each
 * child, so every child state change comes back through onPurchaseUpdated. There the combined
 * state is chosen by priority and then persisted and forwarded to the outer observer. The first
 * SDK in the list is the primary one and decides the result unless another SDK is initializing or
 * needs a dialog. Product calls go to the first SDK that offers the product.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.billing.BillingManager.BillingState
import ru.garrimex.guitarsongs.billing.BillingManager.BillingState.Ready
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.model.Settings

internal class CompositeBillingSdk(
    billingSdkFactories: List<PurchaseMapper>,
    private val appPreferences: Settings,
    private val logger: Logger,
    private val observer: PurchaseListener
) : BillingManager, PurchaseListener {
    /**
     * Each child gets this object as its listener, so the children report here and not to the
     * outer observer.
     */
    private val sdks = billingSdkFactories.map { it.toPurchase(this) }

    /**
     * first() throws on an empty list, so at least one factory is required once any state is
     * combined.
     */
    private fun primarySdk() = sdks.first()
    private var currentState: BillingState = BillingState.Uninitialized

    override val state: BillingState get() = currentState

    private fun updateState(newState: BillingState) {
        // Only real changes are persisted to billingSdkStatus and passed to the observer.
        if (currentState != newState) {
            warn(logger, "CompositeBS state: $currentState -> $newState")
            currentState = newState
            appPreferences.billingSdkStatus = newState.code
            observer.onPurchaseUpdated(this, newState)
        }
    }

    override fun onPurchaseUpdated(billingSdk: BillingManager, state: BillingState) {
        debug(logger, "CompositeBS onStateChanged: $billingSdk state = $state")
        // Priority order: any Initializing child wins, then any child needing a dialog, then a
        // recoverable error on the primary, then a merged Ready. Any other case copies the
        // primary's state.
        sdks.firstOrNull { it.state == BillingState.Initializing }?.let {
            updateState(BillingState.Initializing)
            return
        }
        sdks.firstOrNull { it.state is BillingState.NeedToShowDialog }?.let {
            updateState(it.state)
            return
        }
        if (primarySdk().state is BillingState.RecoverableError) {
            updateState(primarySdk().state)
            return
        }

        // For example, a primary Ready {FullPro} and a second Ready that is cached with {Dropbox}
        // merge into Ready(true, {FullPro, Dropbox}). Non-ready children other than the primary
        // are ignored.
        val readyStates = sdks.map { it.state }.filterIsInstance<Ready>()
        if (primarySdk().state is Ready) {
            val newState = readyStates.any { it.isWithCachedResult }
            val products = readyStates.flatMap { it.products }.toSet()
            val freeFeatures = readyStates.flatMap { it.freeFeatures }.toSet()
            updateState(Ready(newState, products, freeFeatures))
            return
        }
        updateState(primarySdk().state)
    }

    override fun onScreenAttached(screen: NamedItem) {
        // Throws NoSuchElementException unless some child is currently in NeedToShowDialog.
        val needToShowDialogSdk = sdks.first { it.state is BillingState.NeedToShowDialog }
        needToShowDialogSdk.onScreenAttached(screen)
    }

    override fun getProduct(product: BillingProduct): PolicyType? {
        // Unlike getProductDetails, this throws when no child offers the product, and it does not
        // return null.
        return sdks.first { it.isProductAvailable(product) }.getProduct(product)
    }

    override fun getProductDetails(product: BillingProduct): ProductInfo2? {
        return sdks.firstOrNull { it.isProductAvailable(product) }?.getProductDetails(product)
    }

    override fun isProductAvailable(product: BillingProduct): Boolean {
        return sdks.find { it.isProductAvailable(product) } != null
    }

    override fun canRestore(screen: NamedItem): Boolean {
        return sdks.any { it.canRestore(screen) }
    }

    override fun onResume(screen: NamedItem) {
        // Only the children that can restore on this screen are resumed.
        sdks.filter { it.canRestore(screen) }.forEach {
            it.onResume(screen)
        }
    }

    override fun restoreState(data: Bundleable) {
        sdks.forEach { it.restoreState(data) }
    }

    override fun onActivityResult(screen: NamedItem, data: Bundleable) {
        sdks.first { it.state is BillingState.NeedToShowDialog }.onActivityResult(screen, data)
    }

    override fun startBillingSetup(screen: NamedItem) {
        // The combined state becomes Initializing before any child starts, so the observer sees it
        // even if a child reports back synchronously.
        updateState(BillingState.Initializing)
        sdks.forEach { it.startBillingSetup(screen) }
    }

    @Throws(ErrorCodeException::class)
    override fun launchPurchase(screen: NamedItem, product: BillingProduct) {
        // Throws NoSuchElementException when no child offers the product.
        sdks.first { it.isProductAvailable(product) }.launchPurchase(screen, product)
    }

    /**
     * Error callbacks from children are passed to the outer observer unchanged.
     */
    override fun onConsumeError(product: BillingProduct, message: String?) =
        observer.onConsumeError(product, message)

    override fun onServiceError(product: BillingProduct, code: Int, message: String) =
        observer.onServiceError(product, code, message)
}
