// Stand-in for the RuStore Pay SDK (ru.rustore.sdk:pay), which the registries here do not serve: only the
// members the app calls. There is no RuStore here: every answer is "unavailable / unauthorized / not purchased".
package ru.rustore.sdk.pay

import android.content.Intent
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.Purchase
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.UserAuthorizationStatus

class RuStorePayClient private constructor() {
    fun getIntentInteractor() = IntentInteractor()
    fun getProductInteractor() = ProductInteractor()
    fun getPurchaseInteractor() = PurchaseInteractor()
    fun getUserInteractor() = UserInteractor()

    companion object {
        val instance = RuStorePayClient()
    }
}

class IntentInteractor internal constructor() {
    fun proceedIntent(intent: Intent?) {}
}

class ProductInteractor internal constructor() {
    fun getProducts(productsId: List<ProductId>): Task<List<Product>> =
        Task.failed(RuStoreNotInstalledException())
}

/**
 * Apart from getPurchaseAvailability, which completes with Unavailable, these tasks fail, so
 * await() throws RuStoreNotInstalledException instead of returning, for instance, an empty
 * purchase list.
 */
class PurchaseInteractor internal constructor() {
    fun getPurchaseAvailability(): Task<PurchaseAvailabilityResult> =
        Task.completed(PurchaseAvailabilityResult.Unavailable(RuStoreNotInstalledException()))

    fun getPurchases(productType: ProductType?): Task<List<Purchase>> =
        Task.failed(RuStoreNotInstalledException())

    fun purchase(params: ProductPurchaseParams): Task<ProductPurchaseResult> =
        Task.failed(RuStoreNotInstalledException())

    fun confirmTwoStepPurchase(purchaseId: PurchaseId): Task<Unit> =
        Task.failed(RuStoreNotInstalledException())

    fun cancelTwoStepPurchase(purchaseId: PurchaseId): Task<Unit> =
        Task.failed(RuStoreNotInstalledException())
}

class UserInteractor internal constructor() {
    fun getUserAuthorizationStatus(): Task<UserAuthorizationStatus> =
        Task.completed(UserAuthorizationStatus.UNAUTHORIZED)
}
