package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * What a store purchase and a subscription status have in common.
 */
abstract class PurchasableBase : ValueObject() {
    var gamebaseProductId: String? = null
    var marketItemId: String? = null
    var userId: String? = null
    var storeCode: String? = null
    var itemSeq: Long = 0
    var productType: String? = null
    var price: Float = 0f
    var currency: String? = null
    var paymentSeq: String? = null
    var paymentId: String? = null
    var originalPaymentId: String? = null
    var purchaseToken: String? = null
    var purchaseType: String? = null
    var purchaseTime: Long = 0
    var expiryTime: Long = 0
    var payload: String? = null
}
