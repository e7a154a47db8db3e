/*
 * Callback for requestProductDetails; when a store has no module, ToastGbIap sends a not-supported
 * result with both lists null.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

import java.util.List;

public interface ToastGbIapProductDetailsResponseListener {
    /**
     * products are the ones on sale; otherProducts are known to the store but not on sale.
     */
    void onProductDetailsResponse(String storeCode, ToastGbIapResult result,
                                  @Nullable List<ToastGbIapProduct> products,
                                  @Nullable List<ToastGbIapProduct> otherProducts);
}
