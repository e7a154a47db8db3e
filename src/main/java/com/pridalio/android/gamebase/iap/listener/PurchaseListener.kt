package com.pridalio.android.gamebase.iap.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseListener : IapListener {
    fun onPurchase(
        iapAppKey: String,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        receipt: PurchasableReceipt?,
        exception: GamebaseException?
    )
}
