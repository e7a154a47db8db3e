/*
 * Holds the shared null-response error and the broadcast handling for GamebaseToastIap. It
 * resolves the listed store codes by reflection, queries consumable purchases for the current
 * store, and sends a purchaseUpdated event for the newest promo receipt.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseErrorUtil
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReflectionUtil
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.sendInternalReport

/**
 * Created once and shared by every use, with GamebaseToastIap's domain string and code 4999.
 */
val webSocketResponseNullException: GamebaseException = GamebaseError.newErrorWithAppendMessage(
    "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
    4999,
    "webSocket response is null"
)

fun GamebaseToastIap.onReceivedBroadcast(purchasable: GamebaseToastPurchasable) =
    onReceivedBroadcastInternal(purchasable)

/**
 * Store codes are resolved by reflection from the listed constant names. A name that cannot be
 * read is skipped, so googleStores may end up empty.
 */
private fun GamebaseToastIap.onReceivedBroadcastInternal(purchasable: GamebaseToastPurchasable) {
    val googleStores: MutableList<String> = ArrayList()
    val googleStoreCandidateCodes = listOf(
        "GOOGLE_PLAY_STORE"
    )
    for (storeCode in googleStoreCandidateCodes) {
        val androidStoreCode = ReflectionUtil.getStaticFieldValue("com.pridalio.android.toastgb.iap.ToastGbStoreCode", storeCode, true)
        if (androidStoreCode != null) {
            googleStores.add(androidStoreCode)
        }
    }

    val currentStoreCode = storeCode

    val lastCachedActivity = GamebaseCore.getInstance().activity
    // Only stores in googleStores may go on without an activity. For any other store a null
    // activity is reported and the scan is skipped.
    if (!googleStores.contains(currentStoreCode) && lastCachedActivity == null) {
        sendInternalReport("GamebaseToastIap.onReceivedBroadcast", "'lastCachedActivity' is null in NonNull store('$storeCode')", null)
        return
    }

    // A store error ends the scan with nothing sent.
    purchasable.requestConsumablePurchases(lastCachedActivity, currentStoreCode) {
            purchasableReceipts: List<PurchasableReceipt>?, error: GamebaseException? ->
        if (GamebaseErrorUtil.isError(error)) {
            return@requestConsumablePurchases
        }

        if (purchasableReceipts != null) {
            // Example: promo receipts with purchaseTime 100 and 200 send only the one at 200, as
            // JSON, in a purchaseUpdated event. With no promo receipts, nothing is sent.
            val listForPromo = purchasableReceipts.filter {
                it.purchaseType == "Promo"
            }

            // Only the most recent promo purchase is reported
            val promoReceipt = listForPromo.maxByOrNull {
                it.purchaseTime
            }

            promoReceipt?.let {
                val message = GamebaseEventMessage("purchaseUpdated", it.toJsonString())
                GamebaseEventHandlerManager.sendEvent(message)
            }
        }
    }
}
