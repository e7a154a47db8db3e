/*
 * Delivers the store code with the result; the purchase argument is marked nullable, so check the
 * result before reading it.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

/**
 * Told once about the outcome of ToastGbIap.purchase.
 */
public interface ToastGbIapPurchaseResponseListener {
    void onPurchaseResponse(String storeCode, ToastGbIapResult result, @Nullable ToastGbIapPurchase purchase);
}
