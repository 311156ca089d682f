/*
 * Connects to Google Play Billing, loads one-time product details, restores past purchases and
 * runs new purchase flows, reporting each BillingState change to the PurchaseListener.
 * startConnection opens the client, and onBillingSetupFinished then runs connectWithRetry, which
 * caches product details and calls restorePurchases to publish the Ready state. Purchases from a
 * restore or from onPurchasesUpdated go through consumePurchase, which posts each token to the
 * billing server through verifyPurchase and then grants, retries, consumes or reports an error
 * based on the returned status. The connection fields (billingClient, connecting, job, retryDelay)
 * and the product-details cache are shared by these paths, and coroutines are launched on a
 * MainScope.
 */
package ru.garrimex.guitarsongs.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.gildor.coroutines.okhttp.await
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.billingUrl
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.logger.warn
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.platform.AppDispatchers
import ru.garrimex.platform.ContextHolder
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.TextCodec
import ru.garrimex.platform.toActivity
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import java.security.SecureRandom

/**
 * Google Play Billing implementation of [BillingManager].
 *
 * Purchases are verified on the billing server before they are granted.
 */
internal class BillingHandler(
    private val gsContext: ContextHolder,
    private val appPreferences: Settings,
    private val base64Coder: TextCodec,
    private val servResponseCryptor: Cipher,
    private val observer: PurchaseListener,
    private val analytics: AnalyticsLogger,
) : BillingManager, BillingClientStateListener, PurchasesUpdatedListener, CoroutineScope {

    private companion object {
        /**
         * Maps Play product ids to app products, and it is the only table used in both directions:
         * productById reads it by key and findProductId searches it by value. Each BillingProduct
         * appears once, so a reverse lookup finds at most one id.
         */
        val productIds = mapOf(
            "full_pro_standard" to BillingProduct.FullPro,
            "full_pro_discount" to BillingProduct.FullProWithDiscount,
            "ads_disable_standart" to BillingProduct.DisableAds,
            "ads_disable_discaunt" to BillingProduct.DisableAdsWithDiscount,
            "ads_share_playlists" to BillingProduct.SharePlaylists,
            "print_songs" to BillingProduct.PrintSongs,
            "gdrive" to BillingProduct.GoogleDrive
        )
        /**
         * Used as a base added to a Play response code to build error codes; for example, response
         * code 3 becomes ErrorCodeException(1103).
         */
        const val RESULT_TIMEOUT = 1100
    }

    /**
     * Backs the CoroutineScope implementation, so every launch in this class runs on this
     * main-thread scope.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val context = gsContext.context
    private val logger = analytics.logger
    /**
     * Var because it is replaced with a fresh client when a call reports SERVICE_DISCONNECTED.
     */
    private var billingClient = createClient()
    private val obfuscatorLazy = lazy { Sha256Encoder() }
    /**
     * Cache of loaded product details, filled by queryProductDetails; while it is non-empty,
     * connectWithRetry skips querying again.
     */
    private val productDetailsMap = LinkedHashMap<String, ProductDetails>()
    /**
     * Created once per instance and sent with every verification request; each server reply's
     * checksum must equal this same value.
     */
    private val saltLazy = lazy { generateSalt() }

    /**
     * Holds the pending reconnect coroutine started by onBillingServiceDisconnected;
     * launchPurchase treats a non-null value as not ready.
     */
    private var job: Job? = null
    /**
     * True from startConnection until a setup-finished or disconnected callback arrives, or until
     * startConnection throws.
     */
    private var connecting: Boolean = false
    /**
     * The Play id of the last product passed to launchPurchase; onPurchasesUpdated uses it to name
     * the product in error reports.
     */
    private var currentProductId = ""
    private var currentState: BillingManager.BillingState = BillingManager.BillingState.Uninitialized
    /**
     * Reconnect wait in milliseconds. It is doubled before each wait (the first wait is 100) and
     * reset to 50 after a successful setup.
     */
    private var retryDelay = 50L

    /**
     * The client delivers purchase results to this class's onPurchasesUpdated and allows pending
     * one-time purchases.
     */
    private fun createClient(): BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .setListener(this)
        .build()

    /**
     * The remainder lies between -31999 and 31999, so the salt is always between 0 and 31999.
     */
    private fun generateSalt(): Int = abs(SecureRandom().nextInt() % 32000)

    /**
     * Stores the state before notifying the listener, so a listener reading state sees the new
     * value.
     */
    private fun publishState(newState: BillingManager.BillingState) {
        currentState = newState
        observer.onPurchaseUpdated(this, newState)
    }

    private fun startConnection() {
        info(logger, "GBS BH::st ${billingClient.isReady}")

        // Does nothing if the client is already ready, so repeated calls do not open a second
        // connection.
        if (!billingClient.isReady) {
            try {
                connecting = true
                billingClient.startConnection(this)
            } catch (exc: Exception) {
                errorWithThrowable(logger, "GBS BH::st can't start connection", exc)
                connecting = false
            }
        }
    }

    /**
     * Closes the current client but does not touch the connecting or job fields.
     */
    fun endConnection() {
        info(logger, "GBS BH::sp ${billingClient.isReady}")
        billingClient.endConnection()
    }

    /**
     * Throws for any id missing from productIds. Callers pass ids that come from the table or from
     * Play purchases.
     */
    private fun productById(id: String): BillingProduct {
        return productIds[id] ?: error("Unknown item $id")
    }

    /**
     * The !! throws if the details have no one-time offer; every queried product uses the INAPP
     * type.
     */
    private fun ProductDetails.toProductInfo(): ProductInfo2 {
        return ProductInfo2(
            product = productById(this.productId),
            title = this.name,
            description = this.description,
            price = this.oneTimePurchaseOfferDetails!!.formattedPrice
        )
    }

    /**
     * Returns null for a product that has no entry in the table.
     */
    private fun findProductId(product: BillingProduct): String? {
        return productIds.entries.find { it.value == product }?.key
    }

    /**
     * Verifies each product in the purchase in order and stops at the first status that is not
     * PURCHASED. Only when all pass does it record the verification time and reset the failure
     * count that restorePurchases reads. A purchase with no products counts as PURCHASED.
     */
    private suspend fun processPurchase(purchase: Purchase): BillingManager.PurchaseStatus {
        purchase.products.forEach { id ->
            val result = verifyPurchase(purchase.purchaseToken, id)
            if (result != BillingManager.PurchaseStatus.PURCHASED) return result
        }
        appPreferences.bVerificationDate = currentUnixTime()
        appPreferences.bVerificationFailedCount = 0
        return BillingManager.PurchaseStatus.PURCHASED
    }

    /**
     * Sends the purchase token to the billing server for verification and maps
     * its checked reply to a purchase status.
     */
    private suspend fun verifyPurchase(token: String, productId: String): BillingManager.PurchaseStatus {
        // A new client with 60-second connect, read and write timeouts is built for every
        // verification.
        val client = OkHttpClient.Builder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .build()
        val postParams = FormBody.Builder()
            .add("v", "1")
            .add("s", saltLazy.value.toString())
            .add("b", gsContext.getPackageName())
            .add("e", gsContext.getDeviceModel())
            .add("i", productId)
            .add("t", token)
            .add("di", appPreferences.userGuid)
            .add("ug", appPreferences.userDbGuid)
            .build()
        // billingUrl (shown elsewhere) combines the endpoint name with the configured server URL.
        val url = gsContext.billingUrl("verify", appPreferences.billingServerUrl)
        val request = Request.Builder()
            .url(url)
            .post(postParams)
            .build()

        // Any thrown exception, including network failure, is reported as SERVER_ERROR, which lets
        // consumePurchase retry.
        return try {
            withContext(AppDispatchers.ioDispatcher) {
                val response = client.newCall(request).await()
                debug(logger, "GBS BH::vpos r = $response")
                // A non-2xx reply counts as a server error and not as a fake purchase, so it will
                // be retried.
                if (!response.isSuccessful) return@withContext BillingManager.PurchaseStatus.SERVER_ERROR

                // A missing body is treated as FAKE, not as a retryable error.
                val resultString = response.body?.string() ?: return@withContext BillingManager.PurchaseStatus.FAKE
                info(logger, "GBS BH::vpos:: d = $resultString")
                val verifyResult = base64Coder.decode3(resultString)
                // The reply is accepted only if its checksum equals this instance's salt; any
                // other value gives FAKE.
                if (servResponseCryptor.computeChecksum(verifyResult) != saltLazy.value) {
                    return@withContext BillingManager.PurchaseStatus.FAKE
                }
                // One-letter server codes map to statuses, and any other text gives SERVER_ERROR.
                return@withContext when (servResponseCryptor.toBase64(verifyResult)) {
                    "O" -> BillingManager.PurchaseStatus.PURCHASED
                    "U" -> BillingManager.PurchaseStatus.UNKNOWN
                    "R" -> BillingManager.PurchaseStatus.REFUNDED
                    "F" -> BillingManager.PurchaseStatus.FAKE
                    "P" -> BillingManager.PurchaseStatus.PENDING
                    else -> BillingManager.PurchaseStatus.SERVER_ERROR
                }
            }
        } catch (exc: Exception) {
            errorWithThrowable(logger, "GBS BH::vpos", exc)
            BillingManager.PurchaseStatus.SERVER_ERROR
        }
    }

    /**
     * Repeats the acknowledge call with a 3-second pause until the result is OK, so even an OK
     * result returns only after 3 seconds. On SERVICE_DISCONNECTED it swaps in a new client,
     * reconnects and returns without acknowledging.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase) {
        debug(logger, "GBS BH::ap")
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        var result = billingClient.acknowledgePurchase(params)
        while (true) {
            info(logger, "GBS BH::ap ${result.responseCode}")
            if (result.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                billingClient = createClient()
                startConnection()
                return
            }
            delay(3000)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) return
            result = billingClient.acknowledgePurchase(params)
        }
    }

    /**
     * Verifies the purchase and acts on each status. PURCHASED returns true. PENDING waits 30
     * seconds and checks again with no limit. SERVER_ERROR waits 15 seconds and retries. UNKNOWN
     * and FAKE report codes 100 and 101 and return false. REFUNDED consumes the purchase, reports
     * 102 and returns false.
     */
    private suspend fun consumePurchase(purchase: Purchase): Boolean {
        var last = 0
        var r = processPurchase(purchase)
        while (true) {
            debug(logger, "GBS BH::cp r = $r")
            when (r) {
                BillingManager.PurchaseStatus.PURCHASED -> return true

                BillingManager.PurchaseStatus.REFUNDED -> {
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.consumePurchase(consumeParams)
                    break
                }

                BillingManager.PurchaseStatus.PENDING -> delay(30000)
                BillingManager.PurchaseStatus.SERVER_ERROR -> {
                    // last counts every earlier retry, pending ones included. Four SERVER_ERROR
                    // results in a row (last equal to 0, 1, 2 and then 3) increase the failure
                    // count and return true, so the purchase is granted without server
                    // confirmation.
                    if (last > 2) {
                        appPreferences.bVerificationFailedCount = appPreferences.bVerificationFailedCount + 1
                        return true
                    }
                    delay(15000)
                }

                BillingManager.PurchaseStatus.UNKNOWN -> {
                    purchase.products.forEach {
                        observer.onServiceError(productById(it), 100, "Error")
                    }
                    return false
                }

                BillingManager.PurchaseStatus.FAKE -> {
                    error(logger, "GBS BH:: sh")
                    purchase.products.forEach {
                        observer.onServiceError(productById(it), 101, "Error")
                    }
                    return false
                }
            }
            last++
            r = processPurchase(purchase)
        }

        purchase.products.forEach {
            observer.onServiceError(productById(it), 102, "Error")
        }
        return false
    }

    /**
     * Requires state to be Ready, because the cast throws otherwise. It grants only if
     * consumePurchase returns true, adds the product to the Ready set, publishes the new state and
     * then calls the listener's onConsumeError with the order id.
     */
    private suspend fun grantPurchase(purchase: Purchase, productId: String) {
        val state = this.state as BillingManager.BillingState.Ready
        debug(logger, "GBS BH::hp $productId")
        if (!consumePurchase(purchase)) return

        val product = productById(productId)
        // products is a set, so granting an already owned product leaves it unchanged.
        val products = state.products + product

        publishState(state.copy(products = products))
        observer.onConsumeError(product, purchase.orderId)
    }

    /**
     * Products are granted one at a time, and each grant runs its own server verification of the
     * whole purchase.
     */
    private suspend fun consumeAllProducts(purchase: Purchase) {
        purchase.products.forEach {
            grantPurchase(purchase, it)
        }
    }

    /**
     * Asks Play for details of every product in the table as INAPP products and caches what comes
     * back. On any error other than SERVICE_UNAVAILABLE it publishes Unavailable, with the code
     * offset by RESULT_TIMEOUT. On an error it returns false so that connectWithRetry can retry.
     */
    private suspend fun queryProductDetails(): Boolean {
        val productList = productIds.keys.toList().map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        val result = billingClient.queryProductDetails(queryProductDetailsParams)
        val responseCode = result.billingResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            warn(logger, "GBS BH::qsd, $responseCode, ${result.billingResult.debugMessage}")
            if (responseCode != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                publishState(
                    BillingManager.BillingState.Unavailable(
                        ErrorCodeException(RESULT_TIMEOUT + responseCode, message = result.billingResult.debugMessage)
                    )
                )
            }
            return false
        }

        // An OK result with a null list stores nothing but still returns true.
        val list = result.productDetailsList
        info(logger, "GBS BH::qsd, size = ${list?.size}")
        list?.forEach {
            productDetailsMap[it.productId] = it
        }

        return true
    }

    /**
     * Builds the Ready state from Play's record of INAPP purchases. An error is handled the same
     * way as in queryProductDetails.
     */
    private suspend fun restorePurchases(): Boolean {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val result = billingClient.queryPurchasesAsync(queryPurchasesParams)
        val responseCode = result.billingResult.responseCode
        debug(logger, "GBS BH::qp, rc = $responseCode")
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (responseCode != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                publishState(
                    BillingManager.BillingState.Unavailable(
                        ErrorCodeException(RESULT_TIMEOUT + responseCode, message = result.billingResult.debugMessage)
                    )
                )
            }
            return false
        }
        val currentTime = currentUnixTime()
        // Reloading mode is on when the last successful verification is more than 2592000 time
        // units old or more than three verifications have failed. For example, a failure count of
        // 4 forces it on even right after a recent verification.
        val isReloadingMode = !(currentTime - appPreferences.bVerificationDate <= 2592000 && appPreferences.bVerificationFailedCount <= 3)
        val purchases = result.purchasesList
        // This local set hides the companion productIds inside this method.
        val productIds = LinkedHashSet<BillingProduct>()
        debug(logger, "GBS BH::qp, $isReloadingMode, size = ${purchases.size}")

        for (purchase in purchases) {
            // Purchases in the PURCHASED state are trusted without a server check unless reloading
            // mode is on. All other purchases, and every purchase in reloading mode, must pass
            // consumePurchase or they are skipped.
            if ((purchase.purchaseState != Purchase.PurchaseState.PURCHASED || isReloadingMode) && !consumePurchase(purchase)) {
                continue
            }
            // Only purchases that are both PURCHASED and not yet acknowledged are acknowledged,
            // after their verification.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                acknowledgePurchase(purchase)
            }
            purchase.products.forEach {
                debug(logger, "GBS BH::qp, $it, ${purchase.purchaseState}")
                productIds += productById(it)
            }
        }
        // Publishes Ready with every product that was kept; the Dropbox feature is always
        // included.
        publishState(
            BillingManager.BillingState.Ready(
                false,
                productIds,
                setOf(PurchaseFeature.Dropbox)
            )
        )
        return true
    }

    /**
     * Loads product details if none are cached and then restores purchases, repeating until both
     * succeed. Waits double from 1 second: 1, 2, 4, 8 and 16 seconds, then a 32-second wait ends
     * in ErrorCodeException(997). Every exception becomes Unavailable with code 174.
     */
    private suspend fun connectWithRetry() {
        try {
            warn(logger, "GBS BH::ri start")
            var delay = 1000L
            while (true) {
                var success = false
                val hasProductDetails = productDetailsMap.isNotEmpty() || queryProductDetails()
                if (hasProductDetails) {
                    success = restorePurchases()
                }
                warn(logger, "GBS BH::ri success = $success")
                if (success) return
                delay(delay)
                if (delay >= 20000L) {
                    throw ErrorCodeException(997)
                }
                delay *= 2
                warn(logger, "GBS BH::ri isReady = ${billingClient.isReady}")
                // If the client dropped its connection between tries, the loop hands over to a
                // reconnect, and the next setup callback starts a new retry cycle.
                if (!billingClient.isReady) {
                    startConnection()
                    return
                }
            }
        } catch (e: Exception) {
            analytics.logWarning("GBS BH", "bsf e=$e")
            publishState(BillingManager.BillingState.Unavailable(ErrorCodeException(174, cause = e)))
        }
    }

    override val state: BillingManager.BillingState
        get() = currentState

    /**
     * Always throws; Nothing tells callers it never returns.
     */
    override fun onScreenAttached(screen: NamedItem): Nothing {
        throw ErrorCodeException(999)
    }

    override fun getProduct(product: BillingProduct): PolicyType? {
        return BillingSdkDefaults.getDefaultProductInfo(this, product)
    }

    override fun getProductDetails(product: BillingProduct): ProductInfo2? {
        val id = findProductId(product) ?: return null
        val details = productDetailsMap[id] ?: return null
        return details.toProductInfo()
    }

    override fun isProductAvailable(product: BillingProduct): Boolean {
        // True only when the product has an id and its details have been loaded.
        return findProductId(product)?.let(productDetailsMap::containsKey) ?: false
    }

    override fun canRestore(screen: NamedItem): Boolean {
        return BillingSdkDefaults.shouldShowScreen(this, screen)
    }

    override fun onResume(screen: NamedItem) {
        BillingSdkDefaults.onDefaultScreenShown(this, screen)
    }

    override fun onActivityResult(screen: NamedItem, data: Bundleable) = Unit

    override fun restoreState(bundle: Bundleable) {
        BillingSdkDefaults.restoreDefaultState(this, bundle)
    }

    /**
     * Does nothing once Ready. Otherwise it publishes Initializing and restarts the connection,
     * closing the current one first if it is open.
     */
    override fun startBillingSetup(screen: NamedItem) {
        if (currentState is BillingManager.BillingState.Ready) return
        publishState(BillingManager.BillingState.Initializing)
        if (billingClient.isReady) {
            endConnection()
        }
        startConnection()
    }

    override fun launchPurchase(screen: NamedItem, product: BillingProduct) {
        // A purchase cannot start while a connection attempt is in progress. The caller gets code
        // 777 and a connection attempt is started.
        if (connecting) {
            warn(logger, "GBS Billing is not ready")
            observer.onServiceError(product, 777, "Unexpected error, please try again")
            startConnection()
            return
        }

        // A pending reconnect job or a client that is not ready gives code 778. The job is
        // cancelled and a direct connection attempt replaces it.
        if (job != null || !billingClient.isReady) {
            warn(logger, "GBS Billing is not ready2")
            job?.cancel()
            observer.onServiceError(product, 778, "Unexpected error, please try again")
            startConnection()
            return
        }

        val productId = findProductId(product) ?: error("Unknown item $product")
        currentProductId = productId
        // The product's details must already be cached, otherwise ErrorCodeException(171) is
        // thrown after currentProductId has been set.
        val details = productDetailsMap[productId] ?: throw ErrorCodeException(171)
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build()
        )
        // The account id sent to Play is the SHA-256 of userGuid; a profile id is added only when
        // userDbGuid is not empty.
        val builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(obfuscatorLazy.value.sha256(appPreferences.userGuid))
        val profile = appPreferences.userDbGuid
        if (profile.isNotEmpty()) {
            builder.setObfuscatedProfileId(obfuscatorLazy.value.sha256(profile))
        }

        val billingFlowParams = builder.build()
        val result = billingClient.launchBillingFlow(screen.toActivity(), billingFlowParams)
        debug(logger, "GBS BH::sbsf, $productId, ${result.responseCode}")
        // Only launch failures are reported here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            observer.onServiceError(product, result.responseCode, result.debugMessage)
        }
    }

    /**
     * Schedules a reconnect after a growing delay and keeps the job so that launchPurchase can
     * detect the pending reconnect.
     */
    override fun onBillingServiceDisconnected() {
        connecting = false
        job = launch {
            retryDelay *= 2
            debug(logger, "GBS BH::bsd, delay = $retryDelay")
            delay(retryDelay)
            startConnection()
        }
    }

    /**
     * Clears the reconnect state first. OK resets the backoff and runs connectWithRetry.
     * SERVICE_DISCONNECTED replaces the client and schedules a reconnect. Any other code publishes
     * Unavailable with code 1100 plus the response code.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        job = null
        connecting = false
        launch {
            val responseCode = result.responseCode
            info(logger, "GBS BH::bsf $responseCode")
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    retryDelay = 50L
                    connectWithRetry()
                }

                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    billingClient = createClient()
                    onBillingServiceDisconnected()
                }

                else -> {
                    publishState(
                        BillingManager.BillingState.Unavailable(
                            ErrorCodeException(RESULT_TIMEOUT + responseCode, message = result.debugMessage)
                        )
                    )
                }
            }
        }
    }

    /**
     * An OK result with purchases grants every product of every purchase. USER_CANCELED is
     * reported as code 44. Other errors are reported only when purchases are present. All reports
     * name the last launched product, not the purchase's own products.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        launch {
            // A result that arrives before any launchPurchase call is only logged.
            if (currentProductId.isEmpty()) {
                error(logger, "GBS BH:: currentProductId is empty")
            } else {
                val responseCode = result.responseCode
                val product = productById(currentProductId)
                debug(logger, "GBS BH::pu $responseCode, size = ${purchases?.size}")
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    purchases.forEach {
                        consumeAllProducts(it)
                    }
                    return@launch
                }
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    observer.onServiceError(product, 44, result.debugMessage)
                } else if (purchases != null && purchases.isNotEmpty()) {
                    observer.onServiceError(product, responseCode, result.debugMessage)
                }
            }
        }
    }

    override fun toString(): String = "GBS"
}
