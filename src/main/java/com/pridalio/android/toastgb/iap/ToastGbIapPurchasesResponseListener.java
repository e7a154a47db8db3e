/*
 * Receives a store's result with a list of purchases that is marked nullable.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

import java.util.List;

public interface ToastGbIapPurchasesResponseListener {
    void onPurchasesResponse(String storeCode, ToastGbIapResult result, @Nullable List<ToastGbIapPurchase> purchases);
}
