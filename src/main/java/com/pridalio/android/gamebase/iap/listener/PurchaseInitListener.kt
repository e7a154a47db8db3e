package com.pridalio.android.gamebase.iap.listener

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

interface PurchaseInitListener : IapListener {
    fun onPurchaseInit(iapAppKey: String, purchaseInitSettings: JSONObject?, exception: GamebaseException?)
}
