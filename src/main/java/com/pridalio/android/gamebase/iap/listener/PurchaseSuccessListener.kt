package com.pridalio.android.gamebase.iap.listener

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseSuccessListener : IapListener {
    fun onPurchaseSuccess(storeCode: String, receipt: PurchasableReceipt)
}
