package com.pridalio.android.gamebase.base.purchase

class PurchasableSubscriptionStatus : PurchasableBase() {
    var statusCode: Int = 0
    var statusDescription: String? = null
}
