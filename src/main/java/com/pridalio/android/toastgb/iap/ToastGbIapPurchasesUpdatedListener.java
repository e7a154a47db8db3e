/*
 * Receives one store's batch of purchase outcomes, each result paired with its purchase.
 */
package com.pridalio.android.toastgb.iap;

import java.util.List;

public interface ToastGbIapPurchasesUpdatedListener {
    void onPurchasesUpdated(String storeCode, List<ToastGbIapPurchaseResult> results);
}
