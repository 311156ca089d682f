// Stand-in for the RuStore Pay SDK (ru.rustore.sdk:pay), which the registries here do not serve: only the
// members the app calls. There is no RuStore here: every answer is "unavailable / unauthorized / not purchased".
package ru.rustore.sdk.pay.model

import java.util.Date

@JvmInline value class AppUserEmail(val value: String)
@JvmInline value class AppUserId(val value: String)
@JvmInline value class Description(val value: String)
@JvmInline value class InvoiceId(val value: String)
@JvmInline value class OrderId(val value: String)
@JvmInline value class Price(val value: Int)
@JvmInline value class ProductId(val value: String)
@JvmInline value class PurchaseId(val value: String)
@JvmInline value class Quantity(val value: Int)
@JvmInline value class Title(val value: String)

enum class ProductType { NON_CONSUMABLE_PRODUCT }

enum class ProductPurchaseStatus { INVOICE_CREATED, PAID, CONFIRMED }

enum class UserAuthorizationStatus { AUTHORIZED, UNAUTHORIZED }

class Product(
    val productId: ProductId,
    val title: Title,
    val description: Description?,
    val price: Price?,
)

sealed interface Purchase

class ProductPurchase(
    val purchaseId: PurchaseId,
    val productId: ProductId,
    val orderId: OrderId?,
    val invoiceId: InvoiceId,
    val status: ProductPurchaseStatus,
    val purchaseTime: Date?,
    val sandbox: Boolean,
) : Purchase

class ProductPurchaseParams(
    val productId: ProductId,
    val quantity: Quantity?,
    val description: String?,
    val appUserId: AppUserId?,
    val appUserEmail: AppUserEmail?,
)

class ProductPurchaseResult(val purchaseId: PurchaseId)

sealed class PurchaseAvailabilityResult {
    data object Available : PurchaseAvailabilityResult()
    class Unavailable(val cause: Throwable) : PurchaseAvailabilityResult()
}

sealed class RuStorePaymentException(message: String) : RuntimeException(message) {
    /**
     * Nothing in these stubs throws this; purchase() fails with RuStoreNotInstalledException
     * instead, so code that handles a cancelled purchase never runs against them.
     */
    class ProductPurchaseCancelled : RuStorePaymentException("Purchase cancelled")
}
