package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.PurchaseProviderException

/**
 * Creates the purchase adapter by class name, so the purchase module stays optional in a build.
 */
object PurchaseProvider {
    private const val ADAPTER_CLASS_NAME = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"

    /**
     * Null when the adapter is not in the build.
     */
    @JvmStatic
    @Throws(PurchaseProviderException::class)
    fun newToastPurchasable(): GamebaseToastPurchasable? = try {
        Class.forName(ADAPTER_CLASS_NAME).getDeclaredConstructor().newInstance() as GamebaseToastPurchasable
    } catch (e: ClassNotFoundException) {
        null
    } catch (e: Exception) {
        throw PurchaseProviderException("Cannot create $ADAPTER_CLASS_NAME", e)
    }
}
