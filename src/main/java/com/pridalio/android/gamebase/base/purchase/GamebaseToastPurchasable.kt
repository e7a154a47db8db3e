package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The store-neutral purchase back end that GamebaseToastIap drives. Every result comes back
 * through the callback.
 */
interface GamebaseToastPurchasable {
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException?

    fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    )

    fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    )

    /**
     * The callback gets the valid items, the items the store knows but does not sell, and the error.
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit
    )

    fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        includeExpiredSubscriptions: Boolean,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    )
}
