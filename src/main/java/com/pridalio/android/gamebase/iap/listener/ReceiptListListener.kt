package com.pridalio.android.gamebase.iap.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableBase
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface ReceiptListListener : IapListener {
    fun onReceiptList(
        iapAppKey: String,
        receipt: PurchasableBase?,
        receipts: List<PurchasableReceipt>?,
        exception: GamebaseException?
    )
}
