/*
 * Bridges the Gamebase purchase interface onto the ToastGbIap SDK for one configured store. init
 * checks adapter versions, checks that the store is both built in and set up in the console,
 * registers a broadcast receiver, and then starts SDK initialization on the UI thread. Store-check
 * and initialization failures are stored in initializeResult, and init itself still returns null
 * for them. Every request method first calls getInitializeResult, then forwards the SDK's callback
 * after converting results with the converter extensions. Item-sequence purchases turn the
 * sequence into a store product id through itemSeqMap, which requestProductDetails fills, while
 * processingPurchase lets only one purchase run at a time.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.nhncloud.android.LocalBroadcastManager
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.ClassUtils
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseErrorUtil
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ZoneUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.util.StringUtil
import com.pridalio.android.gamebase.purchase.toastiap.converter.toError
import com.pridalio.android.gamebase.purchase.toastiap.converter.toItem
import com.pridalio.android.gamebase.purchase.toastiap.converter.toItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.converter.toReceipt
import com.pridalio.android.gamebase.purchase.toastiap.converter.toSubscriptionStatus
import com.pridalio.android.gamebase.sendInternalReport
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import com.pridalio.android.toastgb.iap.ToastGbServiceZone
import com.pridalio.android.toastgb.iap.ToastGbStoreCode
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

internal class PurchaseIAPAdapter : GamebaseToastPurchasable {
    companion object {
        private const val TAG = "PurchaseIAPAdapter"
        private val DOMAIN: String = PurchaseIAPAdapter::class.java.name

        /**
         * A single receiver lives in the companion object, so every adapter instance shares it.
         * init registers it with LocalBroadcastManager for ToastGbIap.ACTION_PURCHASES_UPDATED,
         * and it passes each matching broadcast to GamebaseToastIap.onReceivedBroadcast unchanged.
         */
        private val purchasesUpdatedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) = GamebaseToastIap.onReceivedBroadcast(context, intent)
        }
    }

    /**
     * Null means no failure has been recorded. init sets it when a store check fails, and the
     * UI-thread block sets it when ToastGbIap.initialize throws or clears it when that call
     * succeeds. That block can run after init has returned, so this field can change after init's
     * caller has already seen null.
     */
    private var initializeResult: GamebaseException? = null

    /**
     * Stays true from the moment a purchase passes the busy check until one of three things clears
     * it: the SDK's purchase callback, a ToastGbInProgressException, or a failed product-id
     * lookup. While it is true, either purchase overload answers with error 4003.
     */
    private val processingPurchase = AtomicBoolean(false)

    /**
     * Maps an item sequence to a store product id. Each successful requestProductDetails clears
     * and refills it, and requestProductId reads it as a cache. It is written inside SDK callbacks
     * and read from purchase calls.
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    /**
     * Reads every string constant of ToastGbStoreCode, turns each one into a store adapter class
     * name, loads that class by reflection and compares its Kotlin object INSTANCE's
     * adapterVersion with Gamebase's SDK version, ignoring case. The sequence is lazy, so the
     * first mismatch is returned and the remaining store codes are never loaded. Store codes whose
     * class is absent from the build are skipped.
     */
    private fun getAdapterVersionError(): GamebaseException? {
        val storeCodes = ClassUtils.getStringsInClass(ToastGbStoreCode::class.java.name, true)
        val sdkVersion = Gamebase.getSDKVersion()
        return storeCodes
            .asSequence()
            .mapNotNull { storeCode ->
                val storeCodeLowerCase = storeCode.lowercase(Locale.ROOT)
                // If capitalize upper-cases only the first letter, store code "ABC" yields
                // com.pridalio.android.gamebase.purchase.abc.PurchaseAbc.
                val adapterClassName =
                    "Purchase${StringUtil.capitalize(storeCodeLowerCase)}"
                val adapterFullClassName =
                    "com.pridalio.android.gamebase.purchase.$storeCodeLowerCase.$adapterClassName"

                try {
                    val clazz = Class.forName(adapterFullClassName)
                    val field = clazz.getDeclaredField("INSTANCE")
                    field.isAccessible = true
                    val adapter = field.get(null) as Purchasable

                    val adapterVersion = adapter.adapterVersion

                    // A matching version maps to null, which mapNotNull drops, so the search moves
                    // on to the next store code.
                    if (sdkVersion.equals(adapterVersion, true)) {
                        return@mapNotNull null
                    }

                    // The warning is logged and sent as an internal report here, so it goes out
                    // only for the first mismatching adapter.
                    val message = "Gamebase.getSDKVersion($sdkVersion) != " +
                            "$adapterClassName.getAdapterVersion($adapterVersion)"
                    val error = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        1,
                        message
                    )
                    Logger.w(TAG, message)
                    sendInternalReport(
                        "Check Purchase Adapter Version($adapterClassName)",
                        message
                    )
                    return@mapNotNull error
                } catch (ignore: ClassNotFoundException) {
                    // ClassNotFoundException은 무시하고 그대로 진행.
                }

                // Reached only after ClassNotFoundException, so a store not in the build adds
                // nothing.
                null
            }
            .firstOrNull()
            ?: run {
                // This block runs when no loaded store adapter mismatched, and also when none
                // could be loaded at all. This adapter's own version is then the last check, and a
                // match makes the whole function return null.
                val adapterVersion = ToastiapVersion.SDK_VERSION
                if (sdkVersion.equals(adapterVersion, true)) {
                    return null
                }

                val message = "Gamebase.getSDKVersion($sdkVersion) != $TAG($adapterVersion)"
                val error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    1,
                    message
                )
                Logger.w(TAG, message)
                sendInternalReport(
                    "Check Purchase Adapter Version($TAG)",
                    message
                )
                return error
            }
    }

    /**
     * A recorded init failure takes precedence. Otherwise error 4001 is returned whenever
     * ToastGbIap reports itself uninitialized, which is still the case while the UI-thread
     * initialization is queued. Null means requests may proceed.
     */
    private fun getInitializeResult(): GamebaseException? {
        if (GamebaseErrorUtil.isError(initializeResult)) {
            return initializeResult
        }

        if (!ToastGbIap.isInitialized()) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                4001,
                "ToastGbIap.isInitialized() is false."
            )
        }
        return null
    }

    /**
     * Matches exactly and case-sensitively against the ToastGbStoreCode string constants, and
     * repeats the reflective scan on every call.
     */
    private fun isAvailableStore(storeId: String): Boolean {
        return ClassUtils.getStringsInClass(ToastGbStoreCode::class.java.name, true)
            .contains(storeId)
    }

    private fun isProcessingPurchase(): Boolean =
        processingPurchase.get()

    /**
     * Declared internal rather than private, so other code in this module can also reset the busy
     * flag.
     */
    internal fun setProcessingPurchase(isProcessing: Boolean) {
        processingPurchase.set(isProcessing)
    }

    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException? {
        Logger.d(TAG, "init($gbIapConfiguration)")

        // Alpha and beta zones map to their own service zones, and any other zone type, including
        // an unrecognized one, maps to REAL.
        val serviceZone = when {
            ZoneUtils.isAlpha(gbIapConfiguration.zoneType) -> {
                ToastGbServiceZone.ALPHA
            }
            ZoneUtils.isBeta(gbIapConfiguration.zoneType) -> {
                ToastGbServiceZone.BETA
            }
            else -> {
                ToastGbServiceZone.REAL
            }
        }
        // isLaunchingSandbox matters only in the REAL zone and is ignored for ALPHA and BETA.
        val isRealAndLaunchingSandbox =
            (serviceZone == ToastGbServiceZone.REAL) && gbIapConfiguration.isLaunchingSandbox
        val iapConfigBuilder =
            ToastGbIapConfiguration.newBuilder(gbIapConfiguration.activity.applicationContext)
                .setAppKey(gbIapConfiguration.appKey)
                .setServiceZone(serviceZone)

        val storeCode = gbIapConfiguration.storeCode

        // A version mismatch is returned straight away as init's result. This happens before the
        // store checks, without setting initializeResult, registering the receiver or initializing
        // the SDK.
        getAdapterVersionError()?.let { return it }

        // This failure is recorded and reported, but init returns null. Callers only see error
        // 4001 from their later request calls.
        if (!isAvailableStore(storeCode)) {
            val message =
                "The storeCode($storeCode) module is not included in this build."
            Logger.e(TAG, message)

            this.initializeResult = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                4001,
                message
            )
            GamebaseCore.getInstance().internalReport?.report(
                gbIapConfiguration.appKey,
                gbIapConfiguration.toPurchaseInitSettings(),
                message
            )
            return null
        }

        // storeIdMap is keyed by store code, so the store must be both compiled in and defined in
        // the console before initialization goes ahead.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            val message =
                "The storeCode($storeCode) is not defined in Gamebase IAP Console."
            Logger.e(TAG, message)

            this.initializeResult = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                4001,
                message
            )
            GamebaseCore.getInstance().internalReport?.report(
                gbIapConfiguration.appKey,
                gbIapConfiguration.toPurchaseInitSettings(),
                message
            )
            return null
        }

        GamebaseCore.getInstance().internalReport?.report(null, null, null)

        // The forced URL replaces the SDK endpoint only for a REAL-zone launch in sandbox mode.
        if (isRealAndLaunchingSandbox) {
            iapConfigBuilder.setForcedUrl("https://sandbox-api-iap.cloud.pridalio.com")
        }
        iapConfigBuilder.addStore(storeCode)
        // Registration uses the activity passed in the configuration and happens on each init that
        // gets past both store checks.
        LocalBroadcastManager.getInstance(gbIapConfiguration.activity)
            .registerReceiver(purchasesUpdatedReceiver, IntentFilter(ToastGbIap.ACTION_PURCHASES_UPDATED))

        // Called off the UI thread, runOnUiThread queues this block, so init returns null before
        // the outcome is known. Called on the UI thread, the block runs before init returns.
        gbIapConfiguration.activity.runOnUiThread {
            Logger.v(TAG, "ToastGbIap.initialize()")
            try {
                ToastGbIap.initialize(iapConfigBuilder.build())
                this.initializeResult = null
            } catch (e: Exception) {
                e.printStackTrace()

                // An empty appKey gets a fixed message, while any other failure carries the
                // exception text and stack trace.
                val message = if (gbIapConfiguration.appKey.isEmpty()) {
                    "The app key of the IAP is empty.\n" +
                            "This is not a normal situation."
                } else {
                    "Exception from ToastGbIap.initialize().\n" +
                            "Error Message : ${e.message}\n" +
                            "Stack Trace : ${StringUtil.getStackTraceString(e)}"
                }
                Logger.e(TAG, message)

                val error = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    4001,
                    message,
                    e
                )
                this.initializeResult = error
                sendInternalReport(
                    "PurchaseIAPAdapter.init()",
                    message,
                    error
                )
            }
        }

        return null
    }

    /**
     * Turns itemSeq into a store product id. A cached entry answers at once. Otherwise a
     * product-details request, which also refills the cache, is searched: a match in products
     * succeeds, a match only in otherProducts fails with code 3, and no match anywhere fails with
     * code 3. For example, itemSeq 0 fails with code 3 before any request is made.
     */
    private fun requestProductId(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        itemSeqMap: Map<Long, String>,
        callback: (String?, GamebaseException?) -> Unit
    ) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")

        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        // Validate param.
        if (itemSeq < 1) {
            callback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3,
                    "productId == isNullOrBlank(), itemSeq < 1"
                )
            )
            return
        }

        // The map argument is the itemSeqMap field when purchase calls this, so a hit skips the
        // network request.
        val productId = itemSeqMap[itemSeq]
        if (productId != null) {
            callback(productId, null)
            return
        }

        // This search matches on the itemSeq of the converted items, while the cache was keyed
        // from productSeq through toItemSeq.
        requestProductDetails(activity, storeCode) { products: List<PurchasableItem>?, otherProducts: List<PurchasableItem>?, error: GamebaseException? ->
            // 성공한 경우
            if (error == null) {
                // 정상적으로 조회가 된 상품인지 확인.
                val marketItemId = products
                    ?.find { it.itemSeq == itemSeq }
                    ?.marketItemId
                if (!marketItemId.isNullOrEmpty()) {
                    callback(marketItemId.toString(), null)
                    return@requestProductDetails
                }
                // 정상적으로 조회가 되지 않은 상품인지 확인.
                val otherMarketItemId = otherProducts
                    ?.find { it.itemSeq == itemSeq }
                    ?.marketItemId
                if (!otherMarketItemId.isNullOrEmpty()) {
                    val message = "$TAG.requestProductId() failed invalidProduct : $otherMarketItemId"
                    Logger.e(TAG, message)

                    val invalidProductIdError = GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3,
                        message
                    )
                    callback(null, invalidProductIdError)
                    return@requestProductDetails
                }
                val message = "$TAG.requestProductId() failed productId is not exist : $itemSeq"
                Logger.e(TAG, message)
                val invalidProductIdError = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3,
                    message
                )
                callback(null, invalidProductIdError)
            } else {
                // productDetails 조회 실패.
                Logger.e(TAG, "$TAG.requestProductId() failed requestProductDetails : $error")
                callback(null, error)
            }
        }
    }

    /**
     * Purchases by item sequence in this order: init check, busy check, set the busy flag, look up
     * the product id, then call the SDK purchase. Each of the three handled exits clears the flag
     * before calling back.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        requestProductId(activity, storeCode, itemSeq, itemSeqMap) { productId, error ->
            if (error == null) {
                val purchaseFlowParams =
                    ToastGbIapPurchaseFlowParams.newBuilder()
                        .setProductId(productId!!)
                        .setGamebasePayload(gamebasePayload.toString())
                        .build()

                try {
                    ToastGbIap.purchase(
                        activity,
                        storeCode,
                        purchaseFlowParams
                    ) { resultStoreCode: String, result: ToastGbIapResult, purchase: ToastGbIapPurchase? ->
                        setProcessingPurchase(false)

                        if (result.isSuccess) {
                            Logger.d(
                                TAG,
                                "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase"
                            )
                            // A successful result with a null purchase reaches the caller as a
                            // null receipt and a null error.
                            callback(purchase?.toReceipt(), null)
                        } else {
                            val purchaseError = result.toError(DOMAIN)
                            Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $purchaseError")
                            callback(null, purchaseError)
                        }
                    }
                } catch (e: ToastGbInProgressException) {
                    setProcessingPurchase(false)
                    callback(null, GamebaseError.newError(DOMAIN, 4003, e))
                }
            } else {
                setProcessingPurchase(false)
                callback(null, error)
            }
        }
    }

    /**
     * Forwards to the SDK. A successful response with a null list reaches the caller as a null
     * list and a null error.
     */
    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        ToastGbIap.requestActivatedPurchases(
            activity,
            storeCode,
        ) { resultStoreCode, result, purchases ->
            if (result.isSuccess) {
                Logger.d(
                    TAG,
                    "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases"
                )
                val activatedPurchases = purchases?.map {
                    it.toReceipt()
                }
                callback(activatedPurchases, null)
            } else {
                val error = result.toError(DOMAIN)
                Logger.w(
                    TAG,
                    "requestActivatedPurchases.onPurchasesResponse() is failed : $error"
                )
                callback(null, error)
            }
        }
    }

    /**
     * Unlike the other requests, this one accepts a null activity and passes it to the SDK
     * unchanged.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        ToastGbIap.requestConsumablePurchases(
            activity,
            storeCode,
        ) { resultStoreCode, result, purchases ->
            if (result.isSuccess) {
                Logger.d(
                    TAG,
                    "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $purchases"
                )
                val consumablePurchases = purchases?.map {
                    it.toReceipt()
                }
                callback(consumablePurchases, null)
            } else {
                val error = result.toError(DOMAIN)
                Logger.w(
                    TAG,
                    "requestConsumablePurchases.onPurchasesResponse() is failed : $error"
                )
                callback(null, error)
            }
        }
    }

    /**
     * On success, itemSeqMap is rebuilt from both lists before converting them to items.
     * otherProducts entries are written after products, so if both lists hold item sequence 7, the
     * map keeps the otherProducts id. A failed request leaves the map as it was.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        getInitializeResult()?.let {
            callback(null, null, it)
            return
        }

        ToastGbIap.requestProductDetails(
            activity,
            storeCode,
        ) { resultStoreCode, result, products, otherProducts ->
            if (result.isSuccess) {
                Logger.d(
                    TAG,
                    "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $products, $otherProducts"
                )

                // Clearing first drops entries for products that are no longer returned.
                itemSeqMap.clear()
                products?.forEach {
                    itemSeqMap[it.productSeq.toItemSeq()] = it.productId
                }
                otherProducts?.forEach {
                    itemSeqMap[it.productSeq.toItemSeq()] = it.productId
                }

                val items = products?.map {
                    it.toItem()
                }
                val otherItems = otherProducts?.map {
                    it.toItem()
                }
                callback(items, otherItems, null)
            } else {
                val error = result.toError(DOMAIN)
                Logger.w(
                    TAG,
                    "requestProductDetails.onProductDetailsResponse() is failed : $error"
                )
                callback(null, null, error)
            }
        }
    }

    /**
     * includeExpiredSubscriptions is passed to the SDK unchanged. A successful response with a
     * null list reaches the caller as a null list and a null error.
     */
    override fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        includeExpiredSubscriptions: Boolean,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $includeExpiredSubscriptions)")

        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        ToastGbIap.requestSubscriptionsStatus(
            activity,
            storeCode,
            includeExpiredSubscriptions
        ) { resultStoreCode, result, statuses ->
            if (result.isSuccess) {
                Logger.d(
                    TAG,
                    "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $statuses"
                )
                val subscriptionStatuses = statuses?.map {
                    it.toSubscriptionStatus()
                }
                callback(subscriptionStatuses, null)
            } else {
                val error = result.toError(DOMAIN)
                Logger.w(
                    TAG,
                    "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $error"
                )
                callback(null, error)
            }
        }
    }

    /**
     * Purchases by market item id, so no itemSeqMap lookup happens. Apart from that, the init
     * check, busy flag and result handling are the same as the item-sequence overload.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        getInitializeResult()?.let {
            callback(null, it)
            return
        }

        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(null, GamebaseError.newError(DOMAIN, 4003))
            return
        }

        setProcessingPurchase(true)

        // apply adds the key to the caller's own JSONObject, and put overwrites any
        // gamebaseProductId the payload already had.
        val updatedGamebasePayload = gamebasePayload.apply {
            put("gamebaseProductId", gamebaseProductId)
        }

        val purchaseFlowParams =
            ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId(marketItemId)
                .setGamebasePayload(updatedGamebasePayload.toString())
                .setDeveloperPayload(developerPayload)
                .build()

        try {
            ToastGbIap.purchase(
                activity,
                storeCode,
                purchaseFlowParams
            ) { resultStoreCode: String, result: ToastGbIapResult, purchase: ToastGbIapPurchase? ->
                setProcessingPurchase(false)

                if (result.isSuccess) {
                    Logger.d(
                        TAG,
                        "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchase"
                    )
                    callback(purchase?.toReceipt(), null)
                } else {
                    val error = result.toError(DOMAIN)
                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $error")
                    callback(null, error)
                }
            }
        } catch (e: ToastGbInProgressException) {
            // The SDK refused to start because a purchase is already in progress, so the flag is
            // cleared and error 4003 carries the exception.
            setProcessingPurchase(false)
            callback(null, GamebaseError.newError(DOMAIN, 4003, e))
        }
    }
}
