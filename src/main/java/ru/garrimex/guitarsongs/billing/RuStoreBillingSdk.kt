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
import ru.garrimex.guitarsongs.billingrustore.R
import ru.garrimex.guitarsongs.core.Screen
import ru.garrimex.guitarsongs.core.analytics.Analytics
import ru.garrimex.guitarsongs.core.analytics.reportError
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.BillingProductInfo
import ru.garrimex.guitarsongs.core.bundle.BundleData
import ru.garrimex.guitarsongs.core.bundle.IntentBundleData
import ru.garrimex.guitarsongs.core.entities.enums.BillingProvider
import ru.garrimex.guitarsongs.core.entities.enums.SyncService
import ru.garrimex.guitarsongs.core.error.AppError
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.log
import ru.garrimex.guitarsongs.core.logger.logException
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.guitarsongs.core.logger.warnException
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.ServResponseCryptor
import ru.garrimex.guitarsongs.core.utils.formatPrice
import ru.garrimex.platform.AppDispatchers
import ru.garrimex.platform.GsContext
import ru.garrimex.platform.getActivity

class RuStoreBillingSdk : BillingManager, CoroutineScope {

  companion object {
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

  private var authStatus: UserAuthorizationStatus? = null
  override val coroutineContext: CoroutineContext
    get() = scope.coroutineContext
  private val scope = MainScope()

  private val gsContext: GsContext
  private val responseCryptor: ServResponseCryptor
  private val resultCache: BillingResultCache
  private val observer: BillingObserver
  private val localizer: Localizer
  private val appPreferences: Settings
  private val analytics: Analytics

  private val context: Context
  private val logger: Logger
  private val loadedProducts = mutableMapOf<String, Product>()

  private val sdkClient: ru.rustore.sdk.pay.p = createSdkClient()
  private fun createSdkClient(): ru.rustore.sdk.pay.p {
    return PayClientFactory().create()
  }

  private var curState: BillingManager.BillingState = BillingManager.BillingState.Uninitialized

  constructor(
    gsContext: GsContext,
    servResponseCryptor: ServResponseCryptor,
    resultCache: BillingResultCache,
    observer: BillingObserver,
    localizer: Localizer,
    appPreferences: Settings,
    analytics: Analytics,
  ) {
    this.gsContext = gsContext
    this.responseCryptor = servResponseCryptor
    this.resultCache = resultCache
    this.observer = observer
    this.localizer = localizer
    this.appPreferences = appPreferences
    this.analytics = analytics


    context = this.gsContext.context
    logger = this.analytics.logger

  }
// читает идентификатор товара из IpcContentProvider, пустая строка если его нет
private fun readPremiumSku(): String {
val resolver = context.getContentResolver()
val uri = Uri.parse("content://ru.garrimex.provider.IpcContentProvider/premsku")
val c = try {resolver.query(uri, null, null, null, null)} catch (_: Exception) {null}
return if (c != null) {
c.use {
if (!it.moveToFirst()) ""
else {
val res = it.getString(0)
res
}
}
} else ""
}

  private suspend fun fetchAuthStatus(client: ru.rustore.sdk.pay.p): UserAuthorizationStatus =
    withContext(AppDispatchers.ioDispatcher) {
      client.d().a().j()
    }

  private suspend fun requestPurchase(
    client: ru.rustore.sdk.pay.p,
    productId: String,
  ): ProductPurchaseResult {
    val email = appPreferences.userEmail()
    val params = ProductPurchaseParams(
      productId = ProductId(productId),
      quantity = Quantity(1),
      description = null,
      appUserId = AppUserId(appPreferences.userId()),
      appUserEmail = if (email.isBlank()) null else AppUserEmail(email),
    )
    return withContext(AppDispatchers.ioDispatcher) {
      client
        .c()
        .h(params)
        .j()
    }
  }

  private suspend fun confirmPurchase(
    client: ru.rustore.sdk.pay.p,
    id: PurchaseId,
  ) {
    withContext<Unit>(AppDispatchers.ioDispatcher) {
      client.c().c(id).j()
    }
  }

  private suspend fun fetchPurchasedItems(client: ru.rustore.sdk.pay.p): List<ProductPurchase> =
    withContext(AppDispatchers.ioDispatcher) {
      client.c().f(ProductType.NON_CONSUMABLE_PRODUCT)
        .j().filterIsInstance<ProductPurchase>()
    }

  private suspend fun queryProductDetails() : Exception? {
    logger.log("rustr BH::qsd, start")
    val productIds = productIdMap.keys.toList().map { ProductId(it) }
    val products = try {
      // запрашиваем информацию о товарах
      withContext(AppDispatchers.ioDispatcher) {
        sdkClient.b()
          .a(productIds)
          .j()
      }
    } catch (e: Exception) {
      logger.warn("rustr BH::qsd, e = $e")
      return e
    }
    logger.log("rustr BH::qsd, size = ${products.size}")
    products.forEach { p -> loadedProducts[p.productId.value] = p }
    return null
  }

  private suspend fun queryPurchases(): Exception? {
    val purchases = try {
      fetchPurchasedItems(sdkClient)
    } catch (e: Exception) {
      logger.warnException("rustr BH::qp, failed", e)
      return when (e) {
        is ru.rustore.sdk.core.exception.f ->
          AppError(996, e)
        else -> AppError(177, e)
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
          if (!purchase.sandbox)
            privData.add(
              responseCryptor.encrypt(
                data = data,
                offset = privData.size + 10
              )
            )
          products += productForId(purchase.productId)
        }

        ProductPurchaseStatus.INVOICE_CREATED -> {
          logger.warn("rustr BH::qp, delete $purchase")
          val id = purchase.purchaseId
          sdkClient.c().a(id)
        }
        else -> {}
      }
    }
    logger.debug("rustr BH::qp, finish")
    appPreferences.setPurchaseData(privData)
    val c = BillingManager.BillingState.Ready(
      subscription = false,
      products = products,
      subscriptionsVariants = setOf(SyncService.Dropbox),
    )
    resultCache.save(BillingProvider.RuStore, c)
    logger.debug("rustr BH::qp, c.state = $c")
    setState(c)
    logger.debug("rustr BH::qp, return")

    return null
  }

  private suspend fun retryRestore() {
    logger.warn("rustr BH::ri start")
    try {
      val cState = resultCache.load(BillingProvider.RuStore)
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
          if (failure is AppError && failure.code == 996) {
            throw failure
          }
          if (retryDelay < 20000) {
            delay(retryDelay)
            retryDelay *= 2
            continue
          }
          if (cState == null) {
            throw AppError(997, failure)
          }
          setState(cState)
        } else {
          setState(mergeState(getState(), cState))
        }
        return
      }
    } catch (e: Exception) {
      analytics.reportError("rustr BH", "bsf e=$e")
      logger.logException("rustr BH::ri exc", e)
      setState(BillingManager.BillingState.Unavailable(e))
    }
  }


  private fun setState(newState: BillingManager.BillingState) {
    curState = newState
    observer.onStateChanged(this, newState)
  }

  private fun showPurchaseDialog(
    screen: Screen,
    product: BillingProduct,
    action: () -> Unit,
  ) {
    val activity = screen.getActivity()
    if (!ru.rustore.sdk.core.util.c.b(activity)) {
      AlertDialog.Builder(activity)
        .setMessage(activity.getString(R.string.rustore_installed_error_message))
        .setCancelable(true)
        .setPositiveButton(localizer.okButtonText()) { _, _ -> action() }
        .setNegativeButton(localizer.cancelButtonText()) { dialog, _ -> dialog.cancel() }
        .setOnCancelListener { observer.onPurchaseFailed(product, 41, "User unauthorized") }
        .create()
        .show()
      l(screen)
    } else {
      AlertDialog.Builder(activity)
        .setMessage(activity.getString(R.string.rustore_not_authorized_error_message))
        .setCancelable(true)
        .setPositiveButton(localizer.okButtonText()) { _, _ -> action() }
        .setNeutralButton(R.string.to_login) { _, _ -> ru.rustore.sdk.core.util.c.c(activity) }
        .setNegativeButton(localizer.cancelButtonText()) { dialog, _ -> dialog.cancel() }
        .setOnCancelListener { observer.onPurchaseFailed(product, 41, "User unauthorized") }
        .create()
        .show()
    }
  }

  private fun productForId(id: ProductId) = productIdMap[id.value]
    ?: throw IllegalStateException("Unknown item $id")

  private fun productIdFor(product: BillingProduct) = productIdMap
    .keys
    .firstOrNull { productIdMap[it] == product }

  private fun applyPurchase(
    purchase: ProductPurchase,
  ) {
    val c = getState() as BillingManager.BillingState.Ready
    val productId = purchase.productId
    logger.debug("rustr BH::hp $purchase")
    val product = productForId(productId)
    setState(
      c.copy(
        products = c.products + product,
      )
    )
    observer.onPurchased(product, purchase.orderId?.value)
  }

  fun unsupportedOperation(screen: Screen): Nothing {
      TODO("Never happens")
  }

  private fun launchPurchase(screen: Screen, product: BillingProduct, restore: Boolean = false) {
      logger.log("rustr BH:: bp $product")
      launch {
        authStatus = fetchAuthStatus(sdkClient)
        logger.debug("rustr User auth status: $authStatus")
        if (authStatus == UserAuthorizationStatus.UNAUTHORIZED && !restore) {
          showPurchaseDialog(screen, product) { launchPurchase(screen, product, true) }
          return@launch
        }
        val failure = queryPurchases()
        if (failure != null) {
          observer.onPurchaseFailed(product, 45, failure.message ?: failure.toString())
          return@launch
        }
        val id = productIdFor(product) ?: throw IllegalStateException("Unknown item $product")
        val state = getState()
        if (state !is BillingManager.BillingState.Ready) {
          logger.warn("rustr BH:: run bp Billing is not ready, $state")
          observer.onPurchaseFailed(product, 33, "Unexpected error, billing is not ready2")
          return@launch
        }
        if (state.subscriptionsVariants.contains(subscriptionVariantOf(product))) {
          logger.warn("rustr BH:: run bp already ${subscriptionVariantOf(product)}")
          observer.onPurchased(product, "0")
          return@launch
        }
        val result = try {
          logger.log("rustr BH:: run bp id = $id")
          val premiumSku = readPremiumSku()
          if (premiumSku.isNotEmpty())
            requestPurchase(client = sdkClient, productId = premiumSku)
          else
            requestPurchase(client = sdkClient, productId = id)
        } catch (e: Throwable) {
          val code = if (e is RuStorePaymentException.ProductPurchaseCancelled) 44 else 45
          observer.onPurchaseFailed(product, code, e.message ?: "failed")
          return@launch
        }
        logger.debug("rustr BH::sbsf, $product, $result")
        val purchase = fetchPurchasedItems(sdkClient).firstOrNull { it.purchaseId == result.purchaseId }
          if (purchase == null) {
              logger.error("rustr BH::sbsf, failed")
              observer.onPurchaseFailed(product, 46, "Error")
              return@launch
          }
        logger.debug("rustr BH::sbsf, status = ${purchase.status}")
        if (purchase.status != ProductPurchaseStatus.PAID) {
          if (purchase.status == ProductPurchaseStatus.CONFIRMED) {
            applyPurchase(purchase)
            return@launch
          }
          observer.onPurchaseFailed(product, 42, "Error status: ${purchase.status}")
          return@launch
        }
        confirmPurchase(sdkClient, purchase.purchaseId)
        applyPurchase(purchase)
      }

    }

  override fun a(screen: Screen) {
    unsupportedOperation(screen)
  }

  override fun c(product: BillingProduct): BillingProductInfo? {
    val id = productIdFor(product) ?: return null
    val loaded = loadedProducts[id] ?: return null
    val price = loaded.price ?: return null
    return BillingProductInfo(
      product,
      loaded.title.value,
      loaded.description!!.value,
      formatPrice(price.value) + " р.",
    )
  }

  override fun d(product: BillingProduct): Boolean {
    return productIdFor(product) in loadedProducts.keys
  }

  override fun e(screen: Screen): Boolean {
    val activity = screen.getActivity()
    return !ru.rustore.sdk.core.util.c.b(activity) ||
        authStatus == UserAuthorizationStatus.UNAUTHORIZED
  }

  override fun getState(): BillingManager.BillingState = curState

  override fun h(screen: Screen) {
    val activity = screen.getActivity()
    if (!ru.rustore.sdk.core.util.c.b(activity)) ru.rustore.sdk.core.util.c.d(activity)
    else if (authStatus == UserAuthorizationStatus.UNAUTHORIZED) {
      setState(BillingManager.BillingState.Uninitialized)
      ru.rustore.sdk.core.util.c.c(activity)
    } else logger.warn("rustr BH:: rp called restorePurchases but user is already authorized")
  }

  override fun j(data: BundleData) {
    logger.log("rustr BH:: oni")
    val intentData = data as IntentBundleData
    sdkClient.a().b(intentData.intent)
  }

  override fun k(
    screen: Screen,
    data: BundleData,
  ) {
  }


  override fun l(screen: Screen) {
    setState(BillingManager.BillingState.Initializing)
    launch {
      val purchases = sdkClient.c()
      val availability = withContext(AppDispatchers.ioDispatcher) {
        purchases.d().j()
      }

      when (availability) {
        is PurchaseAvailabilityResult.Available -> {
        }

        is PurchaseAvailabilityResult.Unavailable -> {
          val cause = availability.cause
          logger.logException("rustr Not available", cause)
          val cstate = resultCache.load(BillingProvider.RuStore)
          logger.debug("rustr BH:: cstate = $cstate")
          authStatus = UserAuthorizationStatus.UNAUTHORIZED
          setState(
            cstate
              ?: BillingManager.BillingState.Unavailable(
                AppError(38, message = cause.message)
              )
          )
          return@launch
        }
      }
      authStatus = fetchAuthStatus(sdkClient)

      retryRestore()
    }
  }

  override fun m(screen: Screen, product: BillingProduct) {
    if (getState() !is BillingManager.BillingState.Ready) {
      logger.warn("rustr BH:: bp Billing is not ready, ${getState()}")
      observer.onPurchaseFailed(product, 33, "Unexpected error, billing is not ready")
    } else {
      launchPurchase(screen, product)
    }
  }

  override fun toString() = "rustr"

}
