// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapPurchaseResult (not available): the
// outcome of a purchase flow, with the purchase when it was paid.
package com.nhncloud.android.iap;

import androidx.annotation.Nullable;

public class IapPurchaseResult extends IapResult {
    private final IapPurchase purchase;

    public IapPurchaseResult(int code, String message, @Nullable IapPurchase purchase) {
        super(code, message, null);
        this.purchase = purchase;
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }
}
