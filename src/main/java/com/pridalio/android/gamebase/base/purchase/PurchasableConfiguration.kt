package com.pridalio.android.gamebase.base.purchase

/**
 * Options of a purchase query.
 */
class PurchasableConfiguration(var isIncludeExpiredSubscriptions: Boolean = false)
