package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A product as the store describes it, joined with the Gamebase product.
 */
class PurchasableItem : ValueObject() {
    var itemSeq: Long = 0
    var marketItemId: String? = null
    var gamebaseProductId: String? = null
    var itemName: String? = null
    var isActive: Boolean = false
    var productType: String? = null
    var price: Float = 0f
    var priceAmountMicros: Long = 0
    var currency: String? = null
    var localizedPrice: String? = null
    var localizedTitle: String? = null
    var localizedDescription: String? = null
    var subscriptionPeriod: String? = null
    var freeTrialPeriod: String? = null

    companion object {
        /**
         * Null for null or malformed JSON.
         */
        @JvmStatic
        fun from(json: String?): PurchasableItem? = try {
            json?.let { ValueObject.fromJson(it, PurchasableItem::class.java) }
        } catch (e: Exception) {
            null
        }
    }
}
