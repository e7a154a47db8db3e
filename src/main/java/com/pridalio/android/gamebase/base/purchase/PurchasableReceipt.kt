package com.pridalio.android.gamebase.base.purchase

/**
 * A store purchase; gamebaseProductId comes from the payload sent with the purchase.
 */
class PurchasableReceipt : PurchasableBase()
