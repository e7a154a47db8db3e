package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

class PurchasableRetryTransactionResult : ValueObject() {
    var successList: List<PurchasableReceipt>? = null
    var failList: List<PurchasableReceipt>? = null
}
