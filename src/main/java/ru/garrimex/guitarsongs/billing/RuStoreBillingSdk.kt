/*
 * Connects the app's billing layer to the RuStore payments SDK, maps RuStore product ids to
 * BillingProduct values, and reports every state change to a PurchaseListener. startBillingSetup
 * first checks whether purchases are available and reads the user's authorization status. It then
 * calls retryRestore, which loads product details and owned purchases with backoff and falls back
 * to a state cached in ProductStateStore. launchPurchase needs a Ready state and hands off to
 * purchaseProduct, which refreshes purchases, buys the product, confirms a paid two-step purchase
 * and adds the product to the Ready state. SDK calls run on the IO dispatcher, while state updates
 * and dialogs run in the class's main-thread scope.
 */
package ru.garrimex.guitarsongs.billing

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.AppUserEmail
import ru.rustore.sdk.pay.model.AppUserId
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchase
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductPurchaseStatus
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.UserAuthorizationStatus
import ru.garrimex.guitarsongs.billingrustore.BillingResourceIds
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.enums.BillingServer
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.guitarsongs.core.logger.warnWithThrowable
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.guitarsongs.core.utils.formatHundredths
import ru.garrimex.platform.AppDispatchers
import ru.garrimex.platform.ContextHolder
import ru.garrimex.platform.toActivity

class RuStoreBillingSdk : BillingManager, CoroutineScope {

  companion object {
    /**
     * Keys are RuStore product ids, and both lookups (productForId and productIdFor) use this one
     * map. A product missing here is never queried, restored or bought. The values are all
     * distinct, so the reverse lookup finds at most one key.
     */
    private val productIdMap = mapOf(
      "full_pro_standard" to BillingProduct.FullPro,
      "full_pro_discount" to BillingProduct.FullProWithDiscount,
      "full_pro_limited" to BillingProduct.FullProLimited,
      "ads_disable_standard" to BillingProduct.DisableAds,
      "ads_disable_discount" to BillingProduct.DisableAdsWithDiscount,
      "ads_share_playlists" to BillingProduct.SharePlaylists,
      "print_songs" to BillingProduct.PrintSongs,
      "gdrive" to BillingProduct.GoogleDrive,
    )
  }

  /**
   * Null until setup reads it from the SDK. Setup sets it to UNAUTHORIZED when purchases are
   * unavailable, and purchaseProduct refreshes it before each purchase. canRestore and onResume
   * branch on it.
   */
  private var authStatus: UserAuthorizationStatus? = null
  /**
   * Because this is a getter, scope is read at call time even though it is declared below. Every
   * launch in this class therefore runs in MainScope, on the main dispatcher.
   */
  override val coroutineContext: CoroutineContext
    get() = scope.coroutineContext
  private val scope = MainScope()

  private val gsContext: ContextHolder
  private val responseCryptor: Cipher
  private val resultCache: ProductStateStore
  private val observer: PurchaseListener
  private val localizer: Localizer
  private val appPreferences: Settings
  private val analytics: AnalyticsLogger

  private val context: Context
  private val logger: Logger
  /**
   * Product details keyed by RuStore id string and filled by queryProductDetails. Entries are only
   * added or overwritten, never removed. While the map is empty, retryRestore queries it again on
   * each attempt.
   */
  private val loadedProducts = mutableMapOf<String, Product>()

  private val sdkClient: RuStorePayClient = createSdkClient()
  private fun createSdkClient(): RuStorePayClient {
    return RuStorePayProvider().getRuStorePayClient()
  }

  /**
   * Backing value for state. Change it only through setState, so the observer is told of each
   * change.
   */
  private var curState: BillingManager.BillingState = BillingManager.BillingState.Uninitialized

  constructor(
    gsContext: ContextHolder,
    servResponseCryptor: Cipher,
    resultCache: ProductStateStore,
    observer: PurchaseListener,
    localizer: Localizer,
    appPreferences: Settings,
    analytics: AnalyticsLogger,
  ) {
    this.gsContext = gsContext
    this.responseCryptor = servResponseCryptor
    this.resultCache = resultCache
    this.observer = observer
    this.localizer = localizer
    this.appPreferences = appPreferences
    this.analytics = analytics


    // Both are taken once at construction from the holder and the analytics object.
    context = this.gsContext.context
    logger = this.analytics.logger

  }
// читает идентификатор товара из IpcContentProvider, пустая строка если его нет
private fun readPremiumSku(): String {
val resolver = context.getContentResolver()
val uri = Uri.parse("content://ru.garrimex.provider.IpcContentProvider/premsku")
// A query that throws is treated like a missing cursor, so any provider error gives an empty
// string and the mapped product id is used instead.
val c = try {resolver.query(uri, null, null, null, null)} catch (_: Exception) {null}
return if (c != null) {
c.use {
// Only the first column of the first row is read. An empty cursor gives "".
if (!it.moveToFirst()) ""
else {
val res = it.getString(0)
res
}
}
} else ""
}

  /**
   * The SDK task runs on the IO dispatcher, and the caller suspends until it finishes.
   */
  private suspend fun fetchAuthStatus(client: RuStorePayClient): UserAuthorizationStatus =
    withContext(AppDispatchers.ioDispatcher) {
      client.getUserInteractor().getUserAuthorizationStatus().await()
    }

  private suspend fun requestPurchase(
    client: RuStorePayClient,
    productId: String,
  ): ProductPurchaseResult {
    // Quantity is fixed at one and the app user id is always userGuid from settings. The email is
    // sent only when it is not blank.
    val email = appPreferences.emailForSync
    val params = ProductPurchaseParams(
      productId = ProductId(productId),
      quantity = Quantity(1),
      description = null,
      appUserId = AppUserId(appPreferences.userGuid),
      appUserEmail = if (email.isBlank()) null else AppUserEmail(email),
    )
    return withContext(AppDispatchers.ioDispatcher) {
      client
        .getPurchaseInteractor()
        .purchase(params)
        .await()
    }
  }

  /**
   * Called by purchaseProduct only for a purchase in status PAID, before applyPurchase adds the
   * product.
   */
  private suspend fun confirmPurchase(
    client: RuStorePayClient,
    id: PurchaseId,
  ) {
    withContext<Unit>(AppDispatchers.ioDispatcher) {
      client.getPurchaseInteractor().confirmTwoStepPurchase(id).await()
    }
  }

  /**
   * Only non-consumable purchases are requested, and the list is narrowed to ProductPurchase
   * items.
   */
  private suspend fun fetchPurchasedItems(client: RuStorePayClient): List<ProductPurchase> =
    withContext(AppDispatchers.ioDispatcher) {
      client.getPurchaseInteractor().getPurchases(ProductType.NON_CONSUMABLE_PRODUCT)
        .await().filterIsInstance<ProductPurchase>()
    }

  /**
   * Returns the failure instead of throwing so that retryRestore can decide whether to retry; null
   * means success.
   */
  private suspend fun queryProductDetails() : Exception? {
    logger.info("rustr BH::qsd, start")
    val productIds = productIdMap.keys.toList().map { ProductId(it) }
    val products = try {
      // запрашиваем информацию о товарах
      withContext(AppDispatchers.ioDispatcher) {
        sdkClient.getProductInteractor()
          .getProducts(productIds)
          .await()
      }
    } catch (e: Exception) {
      logger.warn("rustr BH::qsd, e = $e")
      return e
    }
    logger.info("rustr BH::qsd, size = ${products.size}")
    products.forEach { p -> loadedProducts[p.productId.value] = p }
    return null
  }

  /**
   * Returns null on success. A failed fetch gives an ErrorCodeException: code 996 when RuStore is
   * not installed and 177 for any other exception. A confirmed purchase with an id missing from
   * productIdMap throws IllegalStateException out of this method instead of returning a failure.
   */
  private suspend fun queryPurchases(): Exception? {
    val purchases = try {
      fetchPurchasedItems(sdkClient)
    } catch (e: Exception) {
      logger.warnWithThrowable("rustr BH::qp, failed", e)
      return when (e) {
        is RuStoreNotInstalledException ->
          ErrorCodeException(996, e)
        else -> ErrorCodeException(177, e)
      }
    }
    logger.debug("rustr BH::qp, size = ${purchases.size}")
    val products = mutableSetOf<BillingProduct>()
    val privData = mutableListOf<String>()
    purchases.forEach { purchase ->
      val pid = purchase.productId
      val status = purchase.status
      val purchaseId = purchase.purchaseId
      logger.debug("rustr BH::qp, $pid, $status, id = $purchaseId")
      // Only CONFIRMED purchases grant products. INVOICE_CREATED ones are cancelled, and every
      // other status is ignored.
      when (purchase.status) {
        ProductPurchaseStatus.CONFIRMED -> {
          logger.debug("rustr BH::qp, process $purchase")
          val data = """
            PurchaseId: ${purchase.purchaseId.value},
            ProductId: ${purchase.productId.value},
            OrderId: ${purchase.orderId?.value},
            InvoiceId: ${purchase.invoiceId.value},
            PurchaseDate: ${purchase.purchaseTime?.time},
            crln: u,
          """.trimIndent()
          // Sandbox purchases still grant the product but add no entry to privData. The second
          // argument grows with each stored entry: 10 for the first, 11 for the second, and so on.
          if (!purchase.sandbox)
            privData.add(
              responseCryptor.decrypt(
                data,
                privData.size + 10
              )
            )
          products += productForId(purchase.productId)
        }

        ProductPurchaseStatus.INVOICE_CREATED -> {
          logger.warn("rustr BH::qp, delete $purchase")
          val id = purchase.purchaseId
          sdkClient.getPurchaseInteractor().cancelTwoStepPurchase(id)
        }
        else -> {}
      }
    }
    logger.debug("rustr BH::qp, finish")
    // Replaces the stored list with this run's entries only, so a run with no confirmed
    // non-sandbox purchase clears it.
    appPreferences.ruStorePurchasesDataList = privData
    // Built from server data, so isWithCachedResult is false. Dropbox is always listed as a free
    // feature. The state is saved to the cache before it is published, so later fallbacks in
    // retryRestore and startBillingSetup read it.
    val c = BillingManager.BillingState.Ready(
      isWithCachedResult = false,
      products = products,
      freeFeatures = setOf(PurchaseFeature.Dropbox),
    )
    resultCache.saveState(BillingServer.RuStore, c)
    logger.debug("rustr BH::qp, c.state = $c")
    setState(c)
    logger.debug("rustr BH::qp, return")

    return null
  }

  /**
   * Each attempt loads product details only while loadedProducts is empty, then loads purchases.
   * After a failure it waits 1000, 2000, 4000, 8000 and then 16000 ms, doubling each time; once
   * retryDelay reaches 32000 it stops, so there are six attempts at most. It then publishes the
   * cached state, or Unavailable with code 997 when nothing is cached.
   */
  private suspend fun retryRestore() {
    logger.warn("rustr BH::ri start")
    try {
      // Read once before the loop. It is both the fallback after the retries run out and the
      // second input to mergeStates on success.
      val cState = resultCache.getState(BillingServer.RuStore)
      logger.debug("rustr BH::ri c.state = $cState")
      var retryDelay: Long = 1000
      // Попытаемся восстановить подключение
      while (true) {
        var failure: Exception? = null
        if (loadedProducts.isEmpty()) {
          failure = queryProductDetails()
          logger.warn("rustr BH::ri qpd $failure")
        }
        if (failure == null) {
          // проверим совершённые покупки
          failure = queryPurchases()
          logger.warn("rustr BH::ri qp $failure")
        }
        if (failure != null) {
          // Code 996 (RuStore not installed) skips all retries and ends in the Unavailable state
          // through the catch below.
          if (failure is ErrorCodeException && failure.errorCode == 996) {
            throw failure
          }
          if (retryDelay < 20000) {
            delay(retryDelay)
            retryDelay *= 2
            continue
          }
          if (cState == null) {
            throw ErrorCodeException(997, failure)
          }
          setState(cState)
        } else {
          // On success, state already holds the Ready value that queryPurchases just set, and it
          // is merged with the cached state read before the loop.
          setState(PurchaseStateMerger.mergeStates(state, cState))
        }
        return
      }
    } catch (e: Exception) {
      analytics.logWarning("rustr BH", "bsf e=$e")
      logger.errorWithThrowable("rustr BH::ri exc", e)
      setState(BillingManager.BillingState.Unavailable(e))
    }
  }


  /**
   * The field is updated before the observer is called, so a listener that reads state sees the
   * new value.
   */
  private fun setState(newState: BillingManager.BillingState) {
    curState = newState
    observer.onPurchaseUpdated(this, newState)
  }

  /**
   * Shows one of two dialogs: RuStore is not installed, or RuStore is installed but the user is
   * not signed in, in which case a neutral button opens RuStore authorization. OK runs action.
   * Cancel or back reports error 41 to the observer. When RuStore is missing, billing setup is
   * also started right after the dialog is shown.
   */
  private fun showPurchaseDialog(
    screen: NamedItem,
    product: BillingProduct,
    action: () -> Unit,
  ) {
    val activity = screen.toActivity()
    if (!RuStoreUtils.isRuStoreInstalled(activity)) {
      AlertDialog.Builder(activity)
        .setMessage(activity.getString(BillingResourceIds.rustore_installed_error_message))
        .setCancelable(true)
        .setPositiveButton(android.R.string.ok) { _, _ -> action() }
        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        .setOnCancelListener { observer.onServiceError(product, 41, "User unauthorized") }
        .create()
        .show()
      startBillingSetup(screen)
    } else {
      AlertDialog.Builder(activity)
        .setMessage(activity.getString(BillingResourceIds.rustore_not_authorized_error_message))
        .setCancelable(true)
        .setPositiveButton(android.R.string.ok) { _, _ -> action() }
        .setNeutralButton(BillingResourceIds.to_login) { _, _ -> RuStoreUtils.openRuStoreAuthorization(activity) }
        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        .setOnCancelListener { observer.onServiceError(product, 41, "User unauthorized") }
        .create()
        .show()
    }
  }

  /**
   * Throws IllegalStateException for any id not in productIdMap.
   */
  private fun productForId(id: ProductId) = productIdMap[id.value]
    ?: throw IllegalStateException("Unknown item $id")

  private fun productIdFor(product: BillingProduct) = productIdMap
    .keys
    .firstOrNull { productIdMap[it] == product }

  /**
   * Requires a Ready state; the cast throws ClassCastException otherwise. The new state is the
   * current one plus the product, and the observer then gets onConsumeError with the purchase's
   * order id, or null when it has none.
   */
  private fun applyPurchase(
    purchase: ProductPurchase,
  ) {
    val c = state as BillingManager.BillingState.Ready
    val productId = purchase.productId
    logger.debug("rustr BH::hp $purchase")
    val product = productForId(productId)
    setState(
      c.copy(
        products = c.products + product,
      )
    )
    observer.onConsumeError(product, purchase.orderId?.value)
  }

  fun unsupportedOperation(screen: NamedItem): Nothing {
      TODO("Never happens")
  }

  /**
   * restore is true only on the retry launched from the unauthorized dialog's OK button, so that
   * retry goes on with the purchase instead of showing the dialog again. Observer error codes: 45
   * when refreshing purchases or the purchase request fails, 44 when the purchase is cancelled, 33
   * when state is not Ready, 46 when the purchase is not found afterwards, 42 for an unexpected
   * status.
   */
  private fun purchaseProduct(screen: NamedItem, product: BillingProduct, restore: Boolean = false) {
      logger.info("rustr BH:: bp $product")
      launch {
        authStatus = fetchAuthStatus(sdkClient)
        logger.debug("rustr User auth status: $authStatus")
        if (authStatus == UserAuthorizationStatus.UNAUTHORIZED && !restore) {
          showPurchaseDialog(screen, product) { purchaseProduct(screen, product, true) }
          return@launch
        }
        val failure = queryPurchases()
        if (failure != null) {
          observer.onServiceError(product, 45, failure.message ?: failure.toString())
          return@launch
        }
        val id = productIdFor(product) ?: throw IllegalStateException("Unknown item $product")
        // Read after queryPurchases so that it reflects the purchase list just fetched.
        val state = this@RuStoreBillingSdk.state
        if (state !is BillingManager.BillingState.Ready) {
          logger.warn("rustr BH:: run bp Billing is not ready, $state")
          observer.onServiceError(product, 33, "Unexpected error, billing is not ready2")
          return@launch
        }
        // A product whose feature is already free is not bought; the observer gets onConsumeError
        // with "0" instead.
        if (state.freeFeatures.contains(product.toFeature())) {
          logger.warn("rustr BH:: run bp already ${product.toFeature()}")
          observer.onConsumeError(product, "0")
          return@launch
        }
        val result = try {
          logger.info("rustr BH:: run bp id = $id")
          // A non-empty SKU from the content provider replaces the mapped id in the purchase
          // request. The BillingProduct reported to the observer stays the same.
          val premiumSku = readPremiumSku()
          if (premiumSku.isNotEmpty())
            requestPurchase(client = sdkClient, productId = premiumSku)
          else
            requestPurchase(client = sdkClient, productId = id)
        } catch (e: Throwable) {
          val code = if (e is RuStorePaymentException.ProductPurchaseCancelled) 44 else 45
          observer.onServiceError(product, code, e.message ?: "failed")
          return@launch
        }
        logger.debug("rustr BH::sbsf, $product, $result")
        // The purchase is read back from the server by purchaseId to get its current status.
        val purchase = fetchPurchasedItems(sdkClient).firstOrNull { it.purchaseId == result.purchaseId }
          if (purchase == null) {
              logger.error("rustr BH::sbsf, failed")
              observer.onServiceError(product, 46, "Error")
              return@launch
          }
        logger.debug("rustr BH::sbsf, status = ${purchase.status}")
        // A CONFIRMED purchase is applied without confirming it again; only a PAID one goes
        // through confirmPurchase first.
        if (purchase.status != ProductPurchaseStatus.PAID) {
          if (purchase.status == ProductPurchaseStatus.CONFIRMED) {
            applyPurchase(purchase)
            return@launch
          }
          observer.onServiceError(product, 42, "Error status: ${purchase.status}")
          return@launch
        }
        confirmPurchase(sdkClient, purchase.purchaseId)
        applyPurchase(purchase)
      }

    }

  override fun onScreenAttached(screen: NamedItem) {
    unsupportedOperation(screen)
  }

  /**
   * Returns null when the product has no mapped id, its details were not loaded, or it has no
   * price. The price text is the formatHundredths result followed by " р.". A null description
   * throws NullPointerException.
   */
  override fun getProductDetails(product: BillingProduct): ProductInfo2? {
    val id = productIdFor(product) ?: return null
    val loaded = loadedProducts[id] ?: return null
    val price = loaded.price ?: return null
    return ProductInfo2(
      product,
      loaded.title.value,
      loaded.description!!.value,
      price.value.formatHundredths() + " р.",
    )
  }

  /**
   * A product without a mapped id gives null, which is never a key, so the result is false.
   */
  override fun isProductAvailable(product: BillingProduct): Boolean {
    return productIdFor(product) in loadedProducts.keys
  }

  /**
   * True when RuStore is not installed or the last known status is UNAUTHORIZED. A status of null,
   * before setup reads it, counts as not unauthorized.
   */
  override fun canRestore(screen: NamedItem): Boolean {
    val activity = screen.toActivity()
    return !RuStoreUtils.isRuStoreInstalled(activity) ||
        authStatus == UserAuthorizationStatus.UNAUTHORIZED
  }

  override val state: BillingManager.BillingState get() = curState

  /**
   * When RuStore is missing, opens its download instruction. When the user is unauthorized, sets
   * state back to Uninitialized before opening RuStore authorization.
   */
  override fun onResume(screen: NamedItem) {
    val activity = screen.toActivity()
    if (!RuStoreUtils.isRuStoreInstalled(activity)) RuStoreUtils.openRuStoreDownloadInstruction(activity)
    else if (authStatus == UserAuthorizationStatus.UNAUTHORIZED) {
      setState(BillingManager.BillingState.Uninitialized)
      RuStoreUtils.openRuStoreAuthorization(activity)
    } else logger.warn("rustr BH:: rp called restorePurchases but user is already authorized")
  }

  /**
   * data must be an IntentBundle, or the cast throws. Its intent is passed on to the SDK.
   */
  override fun restoreState(data: Bundleable) {
    logger.info("rustr BH:: oni")
    val intentData = data as IntentBundle
    sdkClient.getIntentInteractor().proceedIntent(intentData.intent)
  }

  override fun onActivityResult(
    screen: NamedItem,
    data: Bundleable,
  ) {
  }


  /**
   * Initializing is published right away, before the coroutine runs. When purchases are
   * unavailable, authStatus is forced to UNAUTHORIZED, which makes canRestore true, and the cached
   * state or Unavailable with code 38 is published. Otherwise it reads the auth status and then
   * runs retryRestore.
   */
  override fun startBillingSetup(screen: NamedItem) {
    setState(BillingManager.BillingState.Initializing)
    launch {
      val purchases = sdkClient.getPurchaseInteractor()
      val availability = withContext(AppDispatchers.ioDispatcher) {
        purchases.getPurchaseAvailability().await()
      }

      when (availability) {
        is PurchaseAvailabilityResult.Available -> {
        }

        is PurchaseAvailabilityResult.Unavailable -> {
          val cause = availability.cause
          logger.errorWithThrowable("rustr Not available", cause)
          val cstate = resultCache.getState(BillingServer.RuStore)
          logger.debug("rustr BH:: cstate = $cstate")
          authStatus = UserAuthorizationStatus.UNAUTHORIZED
          setState(
            cstate
              ?: BillingManager.BillingState.Unavailable(
                ErrorCodeException(38, message = cause.message)
              )
          )
          return@launch
        }
      }
      authStatus = fetchAuthStatus(sdkClient)

      retryRestore()
    }
  }

  /**
   * The Ready check runs on the caller's thread, and error 33 is reported at once when billing is
   * not ready.
   */
  override fun launchPurchase(screen: NamedItem, product: BillingProduct) {
    if (state !is BillingManager.BillingState.Ready) {
      logger.warn("rustr BH:: bp Billing is not ready, ${state}")
      observer.onServiceError(product, 33, "Unexpected error, billing is not ready")
    } else {
      purchaseProduct(screen, product)
    }
  }

  override fun toString() = "rustr"

}
