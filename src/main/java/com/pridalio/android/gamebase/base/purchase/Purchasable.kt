package com.pridalio.android.gamebase.base.purchase

/**
 * A store adapter object, found by class name, whose version must equal the SDK version.
 */
interface Purchasable {
    val adapterVersion: String
}
