/*
 * Bridges the purchase API to a GamebaseToastPurchasable store client and to the Gamebase server
 * over a web socket, and returns every result through a GamebaseDataCallback. Each public request
 * first runs validatePurchasable, which needs a web socket, a purchasable and a logged-in user. It
 * then suspends on store or server callbacks inside GamebaseScope coroutines and merges the two
 * sources: server products are matched to store items by marketItemId, and receipts may have their
 * gamebaseProductId filled in from the server. Registered IapListener objects hear about init,
 * receipt lists, successes and purchases. initialize must run before any request, because it
 * creates the purchasable they all read.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.AnalyticsManager
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseErrorUtil
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PurchaseProviderException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableBase
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.base.util.Either
import com.pridalio.android.gamebase.base.util.GamebaseScope
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.iap.listener.IapListener
import com.pridalio.android.gamebase.iap.listener.PurchaseInitListener
import com.pridalio.android.gamebase.iap.listener.PurchaseListener
import com.pridalio.android.gamebase.iap.listener.PurchaseSuccessListener
import com.pridalio.android.gamebase.iap.listener.ReceiptListListener
import com.pridalio.android.gamebase.iap.request.ProductByMarketItemIdRequest
import com.pridalio.android.gamebase.iap.request.ProductListRequest
import com.pridalio.android.gamebase.iap.request.ProductRequest
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.GamebaseObserver
import com.pridalio.android.gamebase.sendInternalReport
import com.pridalio.android.gamebase.util.runOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Observes system info so that the storeCode used by later requests follows store changes. The
 * purchasable stays null until initialize has created one.
 */
class GamebaseToastIap(
    activity: Activity,
    private val webSocket: GamebaseWebSocketManager?,
    private val configuration: GamebaseToastIapConfiguration
) : GamebaseObserver(), SystemInfoListener {
    /**
     * Null until initialize runs, or when the provider gives none. validatePurchasable turns null
     * into error 4001 for every request.
     */
    private var purchasable: GamebaseToastPurchasable? = null
    /**
     * Starts from the configuration and is replaced by onSystemInfoChanged. Requests read it when
     * they run, so a change affects only requests that read it afterwards.
     */
    var storeCode: String = configuration.storeCode
    /**
     * CopyOnWriteArraySet lets the notify methods iterate while listeners are added or removed
     * from other threads. Adding the same listener twice keeps a single entry.
     */
    private val listeners: MutableSet<IapListener> = CopyOnWriteArraySet()

    /**
     * When set, its game user data is added as userMetaData to every purchase payload built by
     * createUserDataJson.
     */
    var analyticsManager: AnalyticsManager? = null

    var internalReport: GamebaseInternalReport? = null

    /**
     * Creates the purchasable through PurchaseProvider and returns the error from its init. The
     * result is null when init succeeds or when no purchasable was created.
     */
    fun initialize(): GamebaseException? {
        Logger.d(TAG, "GamebaseToastIap.initialize($configuration)")
        var exception: GamebaseException? = null
        try {
            val toastPurchasable = PurchaseProvider.newToastPurchasable()
            purchasable = toastPurchasable
            if (toastPurchasable != null) {
                exception = toastPurchasable.init(configuration)
            }
        } catch (e: PurchaseProviderException) {
            // The exception is not reported to the caller.
        }
        return exception
    }

    /**
     * Removes only the listeners; the purchasable and storeCode stay as they are.
     */
    fun clear() = listeners.clear()

    /**
     * Runs the server and store merge for valid items. On every call, whatever the result, init
     * listeners get onPurchaseInit with the app key and init settings before the caller's
     * callback.
     */
    fun requestValidItems(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>): Job =
        requestItemListPurchasable(activity, webSocket, purchasable, "requestItemListPurchasable", RequestItemType.ONLY_VALID) { items, exception ->
            notifyPurchaseInit(configuration.appKey, configuration.toPurchaseInitSettings(), exception)
            callback.onCallback(items, exception)
        }

    /**
     * A validation error reaches this lambda on the caller's thread, and store results arrive on
     * the main dispatcher. Both are handed to runOnMainThread before the callback.
     */
    fun requestNotConsumedItems(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        requestItemListOfNotConsumedInternal(
            iapAppKey = configuration.appKey,
            webSocket = webSocket,
            purchasable = purchasable,
            activity = activity,
            storeCode = storeCode,
            coroutineBlockMessage = "GamebaseToastIap.requestItemListOfNotConsumed"
        ) { receiptItems: List<PurchasableReceipt>?, exception: GamebaseException? ->
            runOnMainThread { callback.onCallback(receiptItems, exception) }
        }
    }

    /**
     * Same merge as requestValidItems, but with RequestItemType.ALL, so server products listed as
     * invalid are matched too, and no init listener is notified.
     */
    fun requestAllItems(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>): Job =
        requestItemListPurchasable(activity, webSocket, purchasable, "requestItemListAtIAPConsole", RequestItemType.ALL) { items, exception ->
            callback.onCallback(items, exception)
        }

    /**
     * Runs the not-consumed receipt query for its listener notifications and ignores the receipts.
     * On success the callback gets a result whose success and fail lists are both empty; on error
     * it gets only the error.
     */
    fun requestRetryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>) {
        requestItemListOfNotConsumedInternal(
            iapAppKey = configuration.appKey,
            webSocket = webSocket,
            purchasable = purchasable,
            activity = activity,
            storeCode = storeCode,
            coroutineBlockMessage = "GamebaseToastIap.requestRetryTransaction"
        ) { _: List<PurchasableReceipt>?, exception: GamebaseException? ->
            if (GamebaseErrorUtil.isSuccess(exception)) {
                runOnMainThread {
                    PurchasableRetryTransactionResult().also {
                        it.successList = emptyList()
                        it.failList = emptyList()
                    }.also {
                        callback.onCallback(it, null)
                    }
                }
            } else {
                runOnMainThread { callback.onCallback(null, exception) }
            }
        }
    }

    /**
     * Activated purchases go through the same validation and product id fill-in as not-consumed
     * receipts, then are posted to the main thread.
     */
    fun requestActivatedPurchases(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        requestActivatedPurchasesInternal(
            iapAppKey = configuration.appKey,
            webSocket = webSocket,
            purchasable = purchasable,
            activity = activity,
            storeCode = storeCode,
            coroutineBlockMessage = "GamebaseToastIap.requestActivatedPurchases"
        ) { purchases: List<PurchasableReceipt>?, exception ->
            runOnMainThread { callback.onCallback(purchases, exception) }
        }
    }

    /**
     * includeExpiredSubscriptions goes straight to the purchasable. The returned statuses get the
     * same product id fill-in as receipts.
     */
    fun requestSubscriptionsStatus(
        activity: Activity,
        includeExpiredSubscriptions: Boolean,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
    ) {
        requestSubscriptionsStatusInternal(
            appKey = configuration.appKey,
            webSocket = webSocket,
            purchasable = purchasable,
            activity = activity,
            storeCode = storeCode,
            includeExpiredSubscriptions = includeExpiredSubscriptions,
            coroutineBlockMessage = "GamebaseToastIap.requestSubscriptionsStatus"
        ) { result: List<PurchasableSubscriptionStatus>?, exception ->
            runOnMainThread { callback.onCallback(result, exception) }
        }
    }

    /**
     * Purchases by item sequence. Purchase listeners are notified only when a receipt comes back,
     * so a purchase that fails without a receipt reaches only the callback.
     */
    fun requestPurchase(activity: Activity, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>): Job =
        GamebaseScope.launch("GamebaseToastIap.requestPurchase") {
            // precondition
            val purchasable: GamebaseToastPurchasable? = purchasable
            // On error the callback is posted and the coroutine ends, so purchasable!! below runs
            // only after this check has seen a non-null value.
            validatePurchasable(webSocket, purchasable).also {
                if (GamebaseErrorUtil.isError(it)) {
                    runOnMainThread { callback.onCallback(null, it) }
                    return@launch
                }
            }

            // The user payload is built at this point, so it carries the user id and metadata
            // current at purchase time; suspendPurchase runs the store call on the main
            // dispatcher.
            suspendPurchase(purchasable!!, activity, storeCode, itemSeq, createUserDataJson()).also { (purchase, exception) ->
                // notify purchase listeners
                purchase?.let {
                    notifyPurchase(configuration.appKey, storeCode, itemSeq, null, null, purchase, exception)
                }

                // call back
                runOnMainThread { callback.onCallback(purchase, exception) }
            }
        }

    /**
     * Purchases by Gamebase product id. The server is asked for the product to learn its
     * marketItemId, then the store purchase runs for that item with the caller's payload.
     */
    fun requestPurchase(
        activity: Activity,
        gamebaseProductId: String,
        payload: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job =
        GamebaseScope.launch("GamebaseToastIap.requestPurchase") {
            // precondition
            val purchasable: GamebaseToastPurchasable? = purchasable
            validatePurchasable(webSocket, purchasable).also { exception ->
                if (GamebaseErrorUtil.isError(exception)) {
                    runOnMainThread { callback.onCallback(null, exception) }
                    return@launch
                }
            }

            // fetch marketItemId
            val product = fetchProductByGamebaseId(webSocket!!, gamebaseProductId)
            // A Left carries the server error to the callback. A Right holding a null product
            // passes this check and fails at value!! below, where the catch turns it into error
            // 4999.
            if (product !is Either.Right) {
                if (product is Either.Left) {
                    runOnMainThread { callback.onCallback(null, product.value) }
                }
                return@launch
            }

            // Any exception in this block, such as a missing product, marketItemId or
            // gamebaseProductId, becomes error 4999 and goes to both the purchase listeners and
            // the callback.
            try {
                val productItem: GamebaseProduct = product.value!!
                // Unlike the itemSeq overload, purchase listeners are told of every outcome here,
                // including a null receipt with an error.
                suspendPurchaseWithPayload(
                    purchasable!!,
                    activity,
                    storeCode,
                    productItem.marketItemId!!,
                    productItem.gamebaseProductId!!,
                    createUserDataJson(),
                    payload
                ).also { (purchase, exception) ->
                    // notify purchase listeners
                    notifyPurchase(configuration.appKey, storeCode, null, gamebaseProductId, payload, purchase, exception)

                    // call back
                    runOnMainThread { callback.onCallback(purchase, exception) }
                }
            } catch (e: Exception) {
                val exception: GamebaseException = GamebaseError.newError(DOMAIN, 4999, e)
                notifyPurchase(configuration.appKey, storeCode, null, gamebaseProductId, payload, null, exception)
                runOnMainThread { callback.onCallback(null, exception) }
            }
        }

    fun addListener(listener: IapListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IapListener) {
        listeners.remove(listener)
    }

    /**
     * Only store code change results are acted on; other system info data is ignored.
     */
    override fun <T> onSystemInfoChanged(data: T) {
        if (data is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = data.newStoreCode
        }
    }

    /**
     * Launching info updates have no effect on purchases.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) = Unit

    /**
     * Builds the gamebase payload from the current user, login provider and device info.
     * org.json's put with a null value removes the key, so a missing user id or provider leaves
     * that key out of the payload.
     */
    private fun createUserDataJson(): JSONObject {
        val userDataMap = JSONObject()
        userDataMap.put("userId", Gamebase.getUserID())
        userDataMap.put("idPCode", Gamebase.getLastLoggedInProvider())
        userDataMap.put("appId", GamebaseSystemInfo.getInstance().appId)
        userDataMap.put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
        userDataMap.put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        userDataMap.put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        userDataMap.put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        userDataMap.put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        analyticsManager?.getGameUserData()?.let { userMetaData ->
            userDataMap.put("userMetaData", JSONObject(userMetaData.toMap()))
        }

        return userDataMap
    }

    /**
     * Each notify method passes the event only to listeners that implement the matching
     * sub-interface, so one listener object may implement several of them.
     */
    private fun notifyPurchaseInit(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
        listeners.filterIsInstance<PurchaseInitListener>().forEach { listener -> listener.onPurchaseInit(iapAppKey, purchaseInitSettings, gbException) }
    }

    private fun notifyReceiptList(
        iapAppKey: String,
        receipt: PurchasableBase?,
        receipts: List<PurchasableReceipt>?,
        gbException: GamebaseException?
    ) {
        listeners.filterIsInstance<ReceiptListListener>().forEach { listener -> listener.onReceiptList(iapAppKey, receipt, receipts, gbException) }
    }

    /**
     * Called once per valid receipt. Nothing is sent when the error is set or the receipt is null.
     */
    private fun notifyPurchaseSuccess(storeCode: String, receipt: PurchasableReceipt?, gbException: GamebaseException?) {
        if (GamebaseErrorUtil.isSuccess(gbException) && receipt != null) {
            listeners.filterIsInstance<PurchaseSuccessListener>().forEach { listener -> listener.onPurchaseSuccess(storeCode, receipt) }
        }
    }

    /**
     * Takes both itemSeq and gamebaseProductId because the two requestPurchase overloads each fill
     * one of them and pass null for the other.
     */
    private fun notifyPurchase(
        iapAppKey: String,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        receipt: PurchasableReceipt?,
        gbException: GamebaseException?
    ) {
        listeners.filterIsInstance<PurchaseListener>().forEach { listener ->
            listener.onPurchase(iapAppKey, storeCode, itemSeq, gamebaseProductId, payload, receipt, gbException)
        }
    }

    /**
     * Checks run in a fixed order, so a missing web socket hides the other problems. A null
     * webSocket or purchasable gives error 4001, no logged-in user gives error 2, and null means
     * all checks passed.
     */
    private fun validatePurchasable(
        webSocket: GamebaseWebSocketManager?,
        purchasable: GamebaseToastPurchasable?
    ): GamebaseException? {
        if (webSocket == null) {
            Logger.w(TAG, "'webSocket' is null.")
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, "'webSocket' is null.")
        }
        if (purchasable == null) {
            Logger.w(TAG, "'purchasable' is null.")
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 4001, "'purchasable' is null.")
        }
        if (!isLoggedIn()) {
            Logger.w(TAG, "Not logged in.")
            return GamebaseError.newError(DOMAIN, 2)
        }
        return null
    }

    // Copies the item through its JSON form.
    private fun PurchasableItem.deepCopy(): PurchasableItem? = PurchasableItem.from(toString())

    /**
     * Merges server products with store items. The result follows the server list order and keeps
     * only products whose marketItemId matches a store item.
     */
    private fun requestItemListPurchasable(
        activity: Activity,
        webSocket: GamebaseWebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        funcName: String,
        requestItemType: RequestItemType,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job =
        GamebaseScope.launch("GamebaseToastIap.$funcName") {
            val exception = validatePurchasable(webSocket, purchasable)
            if (GamebaseErrorUtil.isError(exception)) {
                runOnMainThread { callback.onCallback(null, exception) }
                return@launch
            }

            // Gamebase server and IAP SDK are requested in parallel.
            val gbServerJob = async { requestGamebaseProducts(webSocket!!, requestItemType) }
            // The store query starts right after the server request, so the two run at the same
            // time.
            val iapSdkJob = async { suspendIAPRequestProductDetails(purchasable!!, activity, storeCode, requestItemType) }

            // The server result is checked first, so a server error is reported even when the
            // store also failed. Returning here does not cancel the store job.
            val (products, gbServerException) = gbServerJob.await()
            if (GamebaseErrorUtil.isError(gbServerException)) {
                runOnMainThread { callback.onCallback(null, gbServerException) }
                return@launch
            }

            val (items, iapSdkException) = iapSdkJob.await()
            if (GamebaseErrorUtil.isError(iapSdkException)) {
                runOnMainThread { callback.onCallback(null, iapSdkException) }
                return@launch
            }

            // Example: server products A (active) and B, and a store item only for A, give one
            // item for A. Its isActive is true only if both store and server mark it active, and
            // its name comes from the server. Each match is deep-copied, so two server products
            // with the same marketItemId yield two separate copies of one store item.
            val purchasableItems: List<PurchasableItem> = products?.mapNotNull { product ->
                items?.firstOrNull { it.marketItemId == product.marketItemId }
                    ?.deepCopy()
                    ?.also { item ->
                        item.gamebaseProductId = product.gamebaseProductId
                        item.isActive = item.isActive && product.isActive
                        item.itemName = product.gamebaseProductName
                    }
            } ?: emptyList()
            // A null server list produces an empty list with no error.
            runOnMainThread { callback.onCallback(purchasableItems, null) }
        }

    /**
     * Validation errors go to the callback at once, on the caller's thread. Otherwise the store
     * query and all later steps run in a coroutine on the main dispatcher.
     */
    private fun requestItemListOfNotConsumedInternal(
        iapAppKey: String,
        webSocket: GamebaseWebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        activity: Activity,
        storeCode: String,
        coroutineBlockMessage: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val exception = validatePurchasable(webSocket, purchasable)
        if (GamebaseErrorUtil.isError(exception)) {
            callback?.onCallback(null, exception)
            return
        }
        GamebaseScope.launch(coroutineBlockMessage, Dispatchers.Main) {
            // suspendCoroutine turns the purchasable's callback into a suspension point. A second
            // call of that callback would make resume throw.
            val (receipts, purchaseException) = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { continuation ->
                purchasable!!.requestConsumablePurchases(activity, storeCode) { list, e ->
                    continuation.resume(list to e)
                }
            }
            // On a store error, receipt list listeners get the raw receipts together with the
            // error, and no product id fill-in is tried.
            if (GamebaseErrorUtil.isError(purchaseException)) {
                notifyReceiptList(iapAppKey, null, receipts, purchaseException)
                callback?.onCallback(receipts, purchaseException)
                return@launch
            }

            // Receipts that need a product id get it from the server here; see
            // toValidReceiptWithException.
            val (validReceipts, validationException) =
                receipts.toValidReceiptWithException(iapAppKey, webSocket!!, storeCode)
            // When this list is non-null, validationException is null and the store reported no
            // error, so every receipt reaches the success listeners.
            if (validReceipts != null) {
                for (receipt in validReceipts) {
                    notifyPurchaseSuccess(storeCode, receipt, purchaseException)
                }
                notifyReceiptList(iapAppKey, null, validReceipts, validationException)
            }
            callback?.onCallback(validReceipts, validationException)
        }
    }

    /**
     * Unlike the not-consumed path, a store error does not stop the flow. Any purchases are still
     * filled in, but notifyPurchaseSuccess skips them because the store error is passed along. The
     * callback gets the store error ahead of any validation error.
     */
    private fun requestActivatedPurchasesInternal(
        iapAppKey: String,
        webSocket: GamebaseWebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        activity: Activity,
        storeCode: String,
        coroutineBlockMessage: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val exception = validatePurchasable(webSocket, purchasable)
        if (GamebaseErrorUtil.isError(exception)) {
            callback?.onCallback(null, exception)
            return
        }
        GamebaseScope.launch(coroutineBlockMessage, Dispatchers.Main) {
            val (purchases, purchaseException) = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { continuation ->
                purchasable!!.requestActivatedPurchases(activity, storeCode) { list, e ->
                    continuation.resume(list to e)
                }
            }

            val (validPurchases, validationException) =
                purchases.toValidReceiptWithException(iapAppKey, webSocket!!, storeCode)
            validPurchases?.forEach { receipt ->
                notifyPurchaseSuccess(storeCode, receipt, purchaseException)
            }
            callback?.onCallback(validPurchases, purchaseException ?: validationException)
        }
    }

    /**
     * Statuses get the same product id fill-in as receipts. Apart from per-status lookup failures
     * reported inside toValidReceiptWithException, no listener is notified.
     */
    private fun requestSubscriptionsStatusInternal(
        appKey: String,
        webSocket: GamebaseWebSocketManager?,
        purchasable: GamebaseToastPurchasable?,
        activity: Activity,
        storeCode: String,
        includeExpiredSubscriptions: Boolean,
        coroutineBlockMessage: String,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>?
    ) {
        val exception = validatePurchasable(webSocket, purchasable)
        if (GamebaseErrorUtil.isError(exception)) {
            callback?.onCallback(null, exception)
            return
        }
        GamebaseScope.launch(coroutineBlockMessage, Dispatchers.Main) {
            val (statuses, purchaseException) = suspendCoroutine<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>> { continuation ->
                purchasable!!.requestSubscriptionsStatus(activity, storeCode, includeExpiredSubscriptions) { list, e ->
                    continuation.resume(list to e)
                }
            }

            val (validStatuses, validationException) =
                statuses.toValidReceiptWithException(appKey, webSocket!!, storeCode)
            callback?.onCallback(validStatuses, purchaseException ?: validationException)
        }
    }

    // Drops receipts whose product id could not be filled; the first error is returned when none is left.
    private suspend fun <T : PurchasableBase> List<T>?.toValidReceiptWithException(
        appKey: String,
        webSocket: GamebaseWebSocketManager,
        storeCode: String
    ): Pair<List<T>?, GamebaseException?> {
        // A null list from the store passes through as null with no error.
        if (this == null) {
            return null to null
        }
        val results = toFilledIdWithException(webSocket, storeCode)
        for ((receipt, exception) in results) {
            if (GamebaseErrorUtil.isError(exception)) {
                notifyReceiptList(appKey, receipt, null, exception)
            }
        }
        // Example: with three receipts where one lookup fails, the other two are returned with no
        // error, and the failure reaches only the receipt list listeners. If all three fail, the
        // result is null with the first failure's error.
        val validReceipts = results.mapNotNull { it.first }
        if (validReceipts.isNotEmpty()) {
            return validReceipts to null
        }
        // An empty input has no failures, so it returns an empty list with a null error.
        val exception = results.firstOrNull { it.second != null }?.second
            ?: return validReceipts to null
        return null to exception
    }

    /**
     * True only for this one store code when the receipt has no product id. Receipts from other
     * stores keep whatever id they have, even none.
     */
    private fun isAmazonWithoutProductId(storeCode: String?, gamebaseProductId: String?): Boolean =
        storeCode == "AMAZON" && gamebaseProductId.isNullOrEmpty()

    /**
     * Looks up all receipts concurrently. coroutineScope waits for every lookup, and awaitAll
     * keeps input order, so result i belongs to receipt i.
     */
    private suspend fun <T : PurchasableBase> List<T>.toFilledIdWithException(
        webSocket: GamebaseWebSocketManager,
        storeCode: String
    ): List<Pair<T?, GamebaseException?>> = coroutineScope {
        map { receipt ->
            async<Pair<T?, GamebaseException?>> {
                if (!isAmazonWithoutProductId(storeCode, receipt.gamebaseProductId)) {
                    return@async receipt to null
                }
                // A receipt without a user id gets the current user's id. Like the product id fill
                // below, this changes the receipt object itself.
                if (receipt.userId.isNullOrEmpty()) {
                    receipt.userId = Gamebase.getUserID()
                }
                val marketItemId = receipt.marketItemId
                // firstOrFail turns an empty or missing server list into error 4006 and picks the
                // first of several matches.
                when (val result = fetchProductByMarketItemId(webSocket, marketItemId).firstOrFail(storeCode, marketItemId)) {
                    is Either.Right -> {
                        receipt.gamebaseProductId = result.value.gamebaseProductId
                        receipt to null
                    }
                    is Either.Left -> {
                        // A failed lookup drops the receipt from the result; its error is reported
                        // here and returned beside a null receipt.
                        sendInternalReport("GamebaseToastIap.toFilledIdWithException", result.value.message, result.value)
                        null to result.value
                    }
                }
            }
        }.awaitAll()
    }

    /**
     * The purchasable's callback gives three values; the middle one is dropped and only the items
     * and error are returned.
     */
    private suspend fun suspendIAPRequestProductDetails(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        requestType: RequestItemType
    ): Pair<List<PurchasableItem>?, GamebaseException?> = suspendCoroutine { continuation ->
        purchasable.requestProductDetails(activity, storeCode) { items, _, exception ->
            continuation.resume(items to exception)
        }
    }

    /**
     * ONLY_VALID returns just the server's products, which may be null. ALL appends
     * invalidProducts after them and treats a missing list as empty, so 3 valid and 2 invalid
     * products give 5. The result is null only when the body cannot be parsed.
     */
    private suspend fun requestGamebaseProducts(
        webSocket: GamebaseWebSocketManager,
        requestType: RequestItemType
    ): Pair<List<GamebaseProduct>?, GamebaseException?> = suspendCoroutine { continuation ->
        val request = ProductListRequest()
        webSocket.request(request) { _, response, exception ->
            if (GamebaseErrorUtil.isError(exception)) {
                continuation.resume(null to exception)
            } else {
                val productList = GamebaseProductListResponse.from(response?.body)
                val products = when (requestType) {
                    RequestItemType.ONLY_VALID -> productList?.products
                    RequestItemType.ALL -> productList?.let { it.products.orEmpty() + it.invalidProducts.orEmpty() }
                }
                continuation.resume(products to null)
            }
        }
    }

    /**
     * A successful response with no product, or one that fails to parse, gives Right(null), which
     * requestPurchase later turns into error 4999.
     */
    private suspend fun fetchProductByGamebaseId(
        webSocket: GamebaseWebSocketManager,
        gamebaseProductId: String
    ): Either<GamebaseException, GamebaseProduct?> = suspendCoroutine { continuation ->
        val request = ProductRequest(gamebaseProductId)
        webSocket.request(request) { _, response, exception ->
            if (GamebaseErrorUtil.isError(exception)) {
                continuation.resume(Either.left(exception!!))
            } else {
                continuation.resume(Either.right(GamebaseProductResponse.from(response?.body)?.product))
            }
        }
    }

    /**
     * Returns Right with the server's product list, which may be null or empty; firstOrFail
     * decides what that means.
     */
    private suspend fun fetchProductByMarketItemId(
        webSocket: GamebaseWebSocketManager,
        marketItemId: String?
    ): Either<GamebaseException, List<GamebaseProduct>?> = suspendCoroutine { continuation ->
        val request = ProductByMarketItemIdRequest(marketItemId)
        webSocket.request(request) { _, response, exception ->
            if (GamebaseErrorUtil.isError(exception)) {
                continuation.resume(Either.left(exception!!))
            } else {
                continuation.resume(Either.right(GamebaseProductListResponse.from(response?.body)?.products))
            }
        }
    }

    /**
     * A Left is passed through with only its static right type changed. Generics are erased at
     * runtime, so the unchecked cast cannot fail.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Either<GamebaseException, List<GamebaseProduct>?>.firstOrFail(
        storeCode: String,
        marketItemId: String?
    ): Either<GamebaseException, GamebaseProduct> = when (this) {
        is Either.Right -> {
            val products = value
            if (products.isNullOrEmpty()) {
                Either.left(
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 4006, "with marketItemId '$marketItemId'.")
                )
            } else {
                // Several server products for one marketItemId are reported, then the first one is
                // used: for example, [P1, P2] gives P1.
                if (products.size > 1) {
                    sendInternalReport(
                        "GamebaseToastIap.Either.firstOrFail",
                        "The store code '$storeCode' does not support N:1 items.\n" +
                            "Two or more 'gamebaseProductId's are mapped to one marketItemId '$marketItemId'.\n : " +
                            products.joinToString()
                    )
                }
                Either.right(products[0])
            }
        }
        is Either.Left -> this as Either<GamebaseException, GamebaseProduct>
    }

    /**
     * Switches to the main dispatcher for purchasable.purchase and returns the receipt and error
     * to the calling coroutine.
     */
    private suspend fun suspendPurchase(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(Dispatchers.Main) {
        suspendCoroutine { continuation ->
            purchasable.purchase(activity, storeCode, itemSeq, gamebasePayload) { receipt, exception ->
                continuation.resume(receipt to exception)
            }
        }
    }

    /**
     * Same as suspendPurchase, but names the item by marketItemId and gamebaseProductId and passes
     * the caller's developerPayload alongside the gamebase payload.
     */
    private suspend fun suspendPurchaseWithPayload(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(Dispatchers.Main) {
        suspendCoroutine { continuation ->
            purchasable.purchase(
                activity,
                storeCode,
                marketItemId,
                gamebaseProductId,
                gamebasePayload,
                developerPayload
            ) { receipt, exception ->
                continuation.resume(receipt to exception)
            }
        }
    }

    companion object {
        @JvmStatic
        private fun isLoggedIn(): Boolean {
            val userID = Gamebase.getUserID()
            return !userID.isNullOrBlank()
        }

        /**
         * With no logged-in user, a purchaseUpdated event with an empty body is sent at once.
         * Otherwise the current IAP instance from GamebaseCore is asked to scan consumable
         * purchases.
         */
        fun onReceivedBroadcast(context: Context?, intent: Intent?) {
            if (!isLoggedIn()) {
                GamebaseEventHandlerManager.sendEvent(GamebaseEventMessage("purchaseUpdated", ""))
                return
            }

            // A broadcast carrying the INAPP_PURCHASE_DATA extra ends here and nothing is done.
            if (intent != null && intent.hasExtra("INAPP_PURCHASE_DATA")) {
                return
            }

            Logger.d(TAG, "GamebaseToastIap.onReceivedBroadcast() : $intent")
            // Nothing happens when the core has no IAP instance, or that instance has no
            // purchasable yet.
            GamebaseCore.getInstance().getToastIap()?.let { iap ->
                iap.purchasable?.let { purchasable ->
                    iap.onReceivedBroadcast(purchasable)
                }
            }
        }

        private const val TAG: String = "GamebaseToastIap"
        /**
         * Every error built in this class uses this domain; webSocketResponseNullException repeats
         * the same string.
         */
        private const val DOMAIN: String = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"
    }

    /**
     * Chooses which server product lists requestGamebaseProducts returns.
     */
    enum class RequestItemType {
        ONLY_VALID,
        ALL
    }

    /**
     * Server product record. marketItemId links it to a store item, and isActive is combined with
     * the store's flag in the merge.
     */
    data class GamebaseProduct(
        val marketItemId: String?,
        val gamebaseProductId: String?,
        val gamebaseProductName: String?,
        val isActive: Boolean
    ) : ValueObject() {
        override fun toString(): String = toJsonString()
    }

    data class GamebaseProductResponse(
        val product: GamebaseProduct?
    ) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            @JvmStatic
            fun from(jsonString: String?): GamebaseProductResponse? {
                jsonString ?: return null
                return try {
                    ValueObject.fromJson(jsonString, GamebaseProductResponse::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    data class GamebaseProductListResponse(
        val products: List<GamebaseProduct>?,
        val invalidProducts: List<GamebaseProduct>?
    ) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            @JvmStatic
            fun from(jsonString: String?): GamebaseProductListResponse? {
                jsonString ?: return null
                return try {
                    ValueObject.fromJson(jsonString, GamebaseProductListResponse::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
