/*
 * Pairs a result with an optional purchase as an immutable value, fixed in the constructor. The
 * constructor stores whatever it gets and does not check that a failure carries no purchase.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

/**
 * One outcome of a purchase flow; the purchase is null unless the result is a success.
 */
public class ToastGbIapPurchaseResult {
    private final ToastGbIapResult result;
    private final ToastGbIapPurchase purchase;

    public ToastGbIapPurchaseResult(ToastGbIapResult result, @Nullable ToastGbIapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public ToastGbIapResult getResult() { return result; }
    @Nullable
    public ToastGbIapPurchase getPurchase() { return purchase; }
}
