/*
 * Turns store IAP results into Gamebase purchase types through extension functions: errors become
 * GamebaseException, products become PurchasableItem, and purchases become receipts or
 * subscription statuses. Receipts and statuses share fillFrom, which copies every purchase field
 * onto any PurchasableBase and returns the same object, so both carry the same purchase data. Item
 * sequences pass through toItemSeq, which returns the value unchanged.
 */
package com.pridalio.android.gamebase.purchase.toastiap.converter

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableBase
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionStatus
import org.json.JSONObject

/**
 * Store results become Gamebase errors: 3 invalid parameter, 4001 store not supported,
 * 4004 purchase canceled or not paid, 4002 any other store failure.
 */
fun ToastGbIapResult.toError(domain: String): GamebaseException {
    // Any code not listed here maps to 4002, so a store code added later becomes a generic store
    // failure.
    val gamebaseCode = when (code) {
        ToastGbIapResult.INVALID_PARAMETER -> 3
        ToastGbIapResult.NOT_SUPPORTED_MODULE -> 4001
        ToastGbIapResult.USER_CANCELED -> 4004
        else -> 4002
    }
    // The store code and message are appended to the error text, and the store's cause is kept as
    // the exception's cause.
    return GamebaseError.newErrorWithAppendMessage(domain, gamebaseCode, "store result $code: $message", cause)
}

/**
 * Identity conversion; every product and purchase sequence passes through it, so the id mapping
 * lives in one place.
 */
fun Long.toItemSeq(): Long = this

fun ToastGbIapProduct.toItem(): PurchasableItem {
    // Fields are copied one to one, with productSeq becoming itemSeq and productId becoming
    // marketItemId; no field is checked.
    val item = PurchasableItem()
    item.itemSeq = productSeq.toItemSeq()
    item.marketItemId = productId
    item.itemName = productName
    item.isActive = isActive
    item.productType = productType
    item.price = price
    item.priceAmountMicros = priceAmountMicros
    item.currency = currency
    item.localizedPrice = localizedPrice
    item.localizedTitle = localizedTitle
    item.localizedDescription = localizedDescription
    item.subscriptionPeriod = subscriptionPeriod
    item.freeTrialPeriod = freeTrialPeriod
    return item
}

fun ToastGbIapPurchase.toReceipt(): PurchasableReceipt = PurchasableReceipt().fillFrom(this)

fun ToastGbIapSubscriptionStatus.toSubscriptionStatus(): PurchasableSubscriptionStatus {
    // The status gets the shared receipt fields first, then the store's status code and
    // description.
    val status = PurchasableSubscriptionStatus().fillFrom(purchase)
    status.statusCode = statusCode
    status.statusDescription = statusDescription
    return status
}

/**
 * gamebaseProductId is read from the Gamebase payload sent with the purchase; it is null when the
 * payload has none.
 */
private fun <T : PurchasableBase> T.fillFrom(purchase: ToastGbIapPurchase): T {
    // Bad JSON gives null through runCatching, and a missing key gives null because optString
    // returns an empty string, which ifEmpty turns into null. For example,
    // {"gamebaseProductId":"p1"} yields p1.
    gamebaseProductId = purchase.gamebasePayload
        ?.let { runCatching { JSONObject(it).optString("gamebaseProductId") }.getOrNull() }
        ?.ifEmpty { null }
    marketItemId = purchase.productId
    userId = purchase.userId
    storeCode = purchase.storeCode
    itemSeq = purchase.productSeq.toItemSeq()
    productType = purchase.productType
    price = purchase.price
    currency = purchase.priceCurrencyCode
    paymentSeq = purchase.paymentSequence
    paymentId = purchase.paymentId
    originalPaymentId = purchase.originalPaymentId
    // The purchase token comes from the store's accessToken field.
    purchaseToken = purchase.accessToken
    purchaseType = purchase.purchaseType
    purchaseTime = purchase.purchaseTime
    expiryTime = purchase.expiryTime
    // developerPayload is kept separate from the Gamebase payload read above.
    payload = purchase.developerPayload
    return this
}
