/*
 * Implements the app's BillingManager on Huawei In-App Purchases, turning callback-based HMS Tasks
 * into coroutines through awaitTask. startBillingSetup checks HMS availability and isEnvReady,
 * then queryPurchases loads product details into productInfos and rebuilds the owned set, and
 * every state change goes to the PurchaseListener. launchPurchase records the SKU in
 * pendingProductId and opens the payment screen, then onActivityResult parses the returned intent
 * and, on success, handlePurchase adds the product to the Ready state. When setup fails with a
 * resolvable status, it waits in pendingResolution until onScreenAttached shows it, and
 * onActivityResult then retries setup.
 */
package ru.garrimex.guitarsongs.billing

import android.app.Activity
import android.content.IntentSender
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.support.api.client.Status
import com.huawei.hmf.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.platform.toActivity

/**
 * Coroutines run on a MainScope, so state changes and listener calls from launched work happen on
 * the main thread.
 */
internal class HuaweiBillingSdk(
	enabledByDefaultFeatures: Set<BillingProduct>,
	private val observer: PurchaseListener,
	private val analytics: AnalyticsLogger
) : CoroutineScope, BillingManager {

	private val scope: CoroutineScope = MainScope()
	/**
	 * Features that are on whatever was bought; passed into the Ready state that queryPurchases
	 * builds.
	 */
	private val enabledByDefault = enabledByDefaultFeatures.map { it.toFeature() }.toSet()
	private val logger: Logger = analytics.logger

	/**
	 * Set only when isEnvReady fails with a resolvable 60050 status. While it is non-null,
	 * onActivityResult treats the returned intent as that resolution, not as a purchase.
	 */
	private var pendingResolution: Status? = null
	/**
	 * SKU of the last purchase started, used to name the product in onActivityResult error
	 * callbacks. It stays empty until launchPurchase runs, and findProductById throws for it.
	 */
	private var pendingProductId: String = ""
	private var _state: BillingManager.BillingState = BillingManager.BillingState.Uninitialized
	/**
	 * Keyed by store SKU and filled only by queryPurchases, so getProductDetails gives null and
	 * isProductAvailable gives false before setup finishes.
	 */
	private val productInfos = LinkedHashMap<String, ProductInfo>()

	private fun disableBillingSdk(error: ErrorCodeException) {
		_state = BillingManager.BillingState.Unavailable(error)
		observer.onPurchaseUpdated(this, _state)
	}

	/**
	 * The cast throws if a purchase result arrives while the state is not Ready.
	 */
	private suspend fun handlePurchase(data: InAppPurchaseData, signature: String) {
		val state = _state as BillingManager.BillingState.Ready
		val productId = data.productId
		debug(logger, "Hwi BH::hp $productId")
		// On failure verifyWithRetry has already reported the error, so the state is left as it
		// was.
		if (!verifyWithRetry(data, signature)) return
		val item = findProductById(productId)
		// Set union, so buying a product that is already owned adds no duplicate.
		_state = state.copy(products = state.products + item)

		observer.onPurchaseUpdated(this@HuaweiBillingSdk, _state)
		observer.onConsumeError(item, data.orderID)
	}

	/**
	 * Makes two store calls in order: details for every SKU in mapToSKU, then owned
	 * non-consumables. Any failure is thrown to the catch in startBillingSetup, which leaves the
	 * state Unavailable or NeedToShowDialog.
	 */
	private suspend fun queryPurchases(activity: Activity) {
		val request: ProductInfoReq = ProductInfoReq().apply {
			priceType = IapClient.PriceType.IN_APP_NONCONSUMABLE
			productIds = mapToSKU.keys.toList()
		}
		val task = Iap.getIapClient(activity).obtainProductInfo(request)
		val productInfoResult: ProductInfoResult = awaitTask(task)
		for (item in  productInfoResult.productInfoList) {
			productInfos[item.productId] = item
		}
		val checkReq = OwnedPurchasesReq().apply {
			priceType = IapClient.PriceType.IN_APP_NONCONSUMABLE
		}
		val checkResult: OwnedPurchasesResult = awaitTask(Iap.getIapClient(activity).obtainOwnedPurchases(checkReq))

		val allPurchased = checkResult.inAppPurchaseDataList
		val needCheckFirst = false
		debug(logger, "BH::qp, $needCheckFirst, size = ${allPurchased.size}")
		val result = mutableSetOf<BillingProduct>()
		for (purchaseString in allPurchased) {
			val inAppPurchaseData = InAppPurchaseData(purchaseString)
			val productId = inAppPurchaseData.productId
			debug(logger, "BH::qp, $productId, ${inAppPurchaseData.purchaseState}")
			// Because needCheckFirst is false, a purchaseState of 0 is accepted without
			// verification. Other states go through verifyWithRetry with the first signature in
			// the result, and first() throws if that list is empty.
			if (inAppPurchaseData.purchaseState == 0 && !needCheckFirst) {
				result.add(findProductById(productId))
			} else if (verifyWithRetry(inAppPurchaseData, checkResult.inAppSignature.first())) {
				result.add(findProductById(productId))
			}
		}

		// Replaces the whole state, so the owned set holds only what this query returned.
		setState(BillingManager.BillingState.Ready(false, result, enabledByDefault))
	}

	/**
	 * Loops until checkPurchaseState gives a final answer. PENDING waits 30 s and SERVER_ERROR
	 * waits 15 s before asking again, and cancelling the scope ends the wait. UNKNOWN and FAKE
	 * report service errors 100 and 101.
	 */
	private suspend fun verifyWithRetry(
		data: InAppPurchaseData,
		signature: String
	): Boolean {
		while (true) {
			val r = checkPurchaseState(data)
			debug(logger, "BH::cp r = $r")
			when (r) {
				BillingManager.PurchaseStatus.PURCHASED -> return true
				BillingManager.PurchaseStatus.UNKNOWN -> {
					observer.onServiceError(findProductById(data.productId), 100, "Error")
					return false
				}
				BillingManager.PurchaseStatus.FAKE -> {
					error(logger, "BH:: sh")
					observer.onServiceError(findProductById(data.productId), 101, "Error")
					return false
				}
				BillingManager.PurchaseStatus.PENDING -> {
					delay(30_000L)
				}
				BillingManager.PurchaseStatus.REFUNDED -> return false
				BillingManager.PurchaseStatus.SERVER_ERROR -> {
					delay(15_000L)
				}
			}
		}
	}

	/**
	 * Returns PURCHASED for every input, so verifyWithRetry returns true on its first pass and the
	 * signature is not read.
	 */
	private fun checkPurchaseState(data: InAppPurchaseData): BillingManager.PurchaseStatus {
		return BillingManager.PurchaseStatus.PURCHASED
	}

	private fun setState(newState: BillingManager.BillingState) {
		_state = newState
		observer.onPurchaseUpdated(this@HuaweiBillingSdk, _state)
	}

	/**
	 * A successful task resumes the caller with its result, and a failed one is thrown in the
	 * caller. A failure that arrives after cancellation is dropped.
	 */
	private suspend fun <T> awaitTask(task: Task<T>): T {
		return suspendCancellableCoroutine { cont ->
			task.addOnSuccessListener { result ->
				cont.resume(result)
			}.addOnFailureListener { e ->
				if (cont.isCancelled) return@addOnFailureListener
				cont.resumeWithException(e)
			}
		}
	}

	/**
	 * A single-message error call throws IllegalStateException for any SKU missing from mapToSKU.
	 */
	private fun findProductById(sku: String) = mapToSKU[sku] ?: error("Unknown item $sku")
	/**
	 * Linear reverse lookup; gives null when the product has no SKU here.
	 */
	private fun findProductKey(product: BillingProduct): String? = mapToSKU.entries.firstOrNull { it.value == product }?.key

	override fun onScreenAttached(screen: NamedItem) {
		info(logger, "Hwi showDialog")

		val activity = screen.toActivity()
		try {
			// Does nothing unless a resolution is pending. The result comes back through
			// onActivityResult under the same request code that launchPurchase uses.
			pendingResolution?.startResolutionForResult(activity, 12346)
		} catch (e: IntentSender.SendIntentException) {

		}
	}

	override fun getProductDetails(product: BillingProduct): ProductInfo2? {
		val myProduct = findProductKey(product)
		return productInfos[myProduct]?.let {
			ProductInfo2(
				product = product,
				title = it.productName,
				description = it.productDesc,
				price = it.price
			)
		}
	}

	override fun isProductAvailable(product: BillingProduct): Boolean {
		// False both when the product has no SKU and when the store returned no details for it.
		return findProductKey(product)?.let { productInfos.containsKey(it) } == true
	}

	override val coroutineContext: CoroutineContext
		get() = scope.coroutineContext

	override val state: BillingManager.BillingState
		get() = _state

	override fun onActivityResult(screen: NamedItem, data: Bundleable) {
		val activity = screen.toActivity()
		val result = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent((data as IntentBundle).intent)
		// When a resolution is pending, status is that resolution. Otherwise the lambda handles
		// the purchase result and always yields null: 0 launches handlePurchase, 60000 reports
		// code 44 and any other code reports 42.
		val status = pendingResolution?: {
			when (result.returnCode) {
				// purchase succeeded
				0 -> {
					val purchaseData = result.inAppPurchaseData
					val signature = result.inAppDataSignature
					launch {
						handlePurchase(InAppPurchaseData(purchaseData), signature!!)
					}
					null
				}
				// cancelled by the user
				60000 -> {
					observer.onServiceError(findProductById(pendingProductId), 44, result.errMsg ?: "cancelled")
					null
				}
				else -> {
					observer.onServiceError(findProductById(pendingProductId), 42, result.errMsg ?: "null")
					null
				}
			}
		} ()

		// Reached only after a sign-in resolution. It clears the resolution, then reruns setup on
		// success or sets RecoverableError 179 on failure.
		if (status != null) {
			pendingResolution = null
			if (result.returnCode == 0) {
				startBillingSetup(screen)
			} else {
				setState(BillingManager.BillingState.RecoverableError(
					ErrorCodeException(
						179,
						null,
						result.errMsg ?: "null"
					)
				))
			}
		}
	}

	override fun startBillingSetup(screen: NamedItem) {
		// Once Ready, repeated calls neither requery nor reset the state.
		if (_state is BillingManager.BillingState.Ready) return

		setState(BillingManager.BillingState.Initializing)
		val activity = screen.toActivity()
		// A non-zero code is offset by 1200, so a resultCode of 2 gives error 1202.
		val resultCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity)
		if (resultCode != 0) {
			setState(BillingManager.BillingState.Unavailable(
				ErrorCodeException(1200 + resultCode)
			))
			return
		}
		launch {
			try {
				val result: IsEnvReadyResult = awaitTask(Iap.getIapClient(activity).isEnvReady())
				val status = result.status
				if (!status.isSuccess) {
					disableBillingSdk(ErrorCodeException(
						1200 + status.statusCode ,
						null, status.errorString
					))
					return@launch
				} else {
					queryPurchases(activity)
				}
			}
			catch (e: Exception) {
				if (e is IapApiException) {
					val status = e.status
					// Only 60050 with a resolution becomes NeedToShowDialog. 60050 without one and
					// other IAP codes become Unavailable with 1200 added to the code, and other
					// exceptions become Unavailable with code 999.
					if (status.statusCode == 60050) {
						if (status.hasResolution()) {
							// Упала в ошибку, так как нужно залогиниться на сервисе
							pendingResolution = status
							setState(BillingManager.BillingState.NeedToShowDialog(status.errorString))
						} else {
							setState(BillingManager.BillingState.Unavailable(
								ErrorCodeException(
									1200 + status.statusCode,
									null, status.errorString
								)
							))
						}
					} else {
						setState(BillingManager.BillingState.Unavailable(
							ErrorCodeException(
								1200 + status.statusCode,
								null, status.errorString
							)
						))
					}
				} else {
					setState(BillingManager.BillingState.Unavailable(
						ErrorCodeException(999, e)
					))
				}
			}
		}
	}

	@Suppress("DEPRECATION")
	override fun launchPurchase(screen: NamedItem, product: BillingProduct) {
		val sku = findProductKey(product) ?: error("Unknown item $product")
		// Stored before the coroutine starts, so onActivityResult can name the product in whatever
		// order the calls finish.
		pendingProductId = sku

		val request = PurchaseIntentReq()
		request.productId = sku
		request.priceType = IapClient.PriceType.IN_APP_NONCONSUMABLE

		val activity = screen.toActivity()
		launch {
			try {
				val result: PurchaseIntentResult = awaitTask(Iap.getIapClient(activity).createPurchaseIntent(request))
				val status = result.status
				// Opens the payment screen, whose outcome arrives in onActivityResult. Without a
				// resolution nothing more happens for this purchase.
				if (status.hasResolution()) {
					status.startResolutionForResult(activity, 12346)
				}
			} catch (e: Exception) {
				if (e is IapApiException) {
					// IAP failures pass on the store's status code, and any other exception
					// reports code 41.
					observer.onServiceError(product, e.statusCode, e.status.errorString ?: "null")
				} else {
					observer.onServiceError(product, 41, e.message ?: "null")
				}
			}
		}
	}

	override fun toString(): String {
		return "Hwi"
	}

	companion object {
		/**
		 * Keys are store product IDs used to build requests and to map results back. A SKU
		 * returned by the store that is not listed here makes findProductById throw.
		 */
		private val mapToSKU = mapOf(
			"ads_disable_standart_hw" to BillingProduct.DisableAds,
			"ads_disable_discaunt_hw" to BillingProduct.DisableAdsWithDiscount,
			"ads_share_playlists" to BillingProduct.SharePlaylists,
			"print_songs_hw" to BillingProduct.PrintSongs,
			"dropbox_hw" to BillingProduct.Dropbox
		)
	}
}
