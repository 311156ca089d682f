/*
 * The contract between screens and the billing layer. It exposes purchase state and product
 * details and lets listeners subscribe. It also tracks which songs are in the library, which are
 * favourites and which belong to a given purchase feature. The lifecycle is reported through the
 * sealed BillingState hierarchy.
 */
package ru.garrimex.guitarsongs.screens.interactors

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.PolicyType

interface BillingInteractor {

    val selectedIds: Set<BillingProduct>

    val state: BillingState

    val isReady: Boolean

    fun isBusy(): Boolean

    fun addListener(listener: ScreenInteractor)

    fun addErrorListener(listener: InteractorCallback)

    fun removeListener(listener: ScreenInteractor)

    fun removeErrorListener(listener: InteractorCallback)

    fun restoreState(bundle: Bundleable)

    fun getProductDetails(product: BillingProduct): ProductInfo2?

    fun startPurchase(product: BillingProduct): PolicyType?

    fun isPurchased(product: BillingProduct): Boolean

    fun setFavorite(song: NamedItem, isFavorite: Boolean)

    fun countOf(feature: PurchaseFeature): Int

    fun isAvailableFor(feature: PurchaseFeature): Boolean

    fun setSongType(song: NamedItem, feature: PurchaseFeature)

    fun isInLibrary(song: NamedItem): Boolean

    fun addSong(song: NamedItem)

    fun removeSong(song: NamedItem)

    fun deleteSong(song: NamedItem)

    /**
     * Lifecycle states. Only ErrorState members carry an exception, which the interface leaves
     * nullable, although all three error types here supply one.
     */
    sealed interface BillingState {
        interface ErrorState : BillingState {
            val exception: Exception?
        }

        object Uninitialized : BillingState
        object Initializing : BillingState

        // Initialized is a data class, so two instances compare equal only when withCachedResult
        // matches.
        data class Initialized(val withCachedResult: Boolean) : BillingState
        object Disposed : BillingState
        object Closed : BillingState

        data class UnrecoverableError(override val exception: Exception) : ErrorState
        data class RecoverableError(override val exception: Exception) : ErrorState
        // Holds one ErrorCodeException with code 33, created when the object is first used, so
        // every read of exception returns the same instance.
        object NotInitialized : ErrorState {
            override val exception: ErrorCodeException
                get() = notInitializedError

            private val notInitializedError = ErrorCodeException(
                33, message = "Billing interactor is not initialized")
        }
    }
}
