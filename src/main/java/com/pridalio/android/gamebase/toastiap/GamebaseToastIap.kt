package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.TextUtils2
import com.pridalio.android.gamebase.base.purchase.PurchasableReceiptBase
import com.pridalio.android.gamebase.sendInternalReport
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class GamebaseToastIap {
    private suspend fun List<PurchasableReceiptBase>?.toFilledIdWithException(
        webSocket: GamebaseWebSocketManager,
        storeCode: String
    ): List<Pair<PurchasableReceiptBase?, GamebaseException?>> {
        // A null receipt list yields an empty result rather than an error.
        if (this == null) return emptyList()

        // Receipts are looked up concurrently. awaitAll keeps the input order, and an exception
        // from one lookup cancels the rest and is rethrown.
        return coroutineScope {
            this@toFilledIdWithException.map { receipt ->

                async {

                    // Receipts that are not target products for this store pass through unchanged,
                    // without a lookup.
                    if (!isTargetProduct(storeCode, receipt.gamebaseProductId)) {
                        return@async Pair(receipt, null)
                    }

                    if (receipt.userId.isNullOrEmpty()) {
                        receipt.userId = Gamebase.getUserID()
                    }

                    return@async fetchProductByMarketItemId(webSocket, receipt.marketItemId)
                        .toSingleProduct(storeCode, receipt.marketItemId)
                        .let { tbProductResult ->
                            when (tbProductResult) {
                                is TextUtils2.Result.Success -> {
                                    receipt.gamebaseProductId = tbProductResult.value.gamebaseProductId
                                    return@let Pair(receipt, null)
                                }
                                is TextUtils2.Result.Failure -> {
                                    // On failure the receipt is replaced by null, so each entry
                                    // holds either a receipt or an error. The error itself may be
                                    // null.
                                    sendInternalReport("List<PurchasableReceiptBase>?.toFilledIdWithException", tbProductResult.error?.message, tbProductResult.error)
                                    return@let Pair(null, tbProductResult.error)
                                }
                            }
                        }
                }
            }.awaitAll()
        }
    }
}
