/*
 * Receives a store's result with a list of subscription statuses that is marked nullable.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

import java.util.List;

public interface ToastGbIapSubscriptionsStatusResponseListener {
    void onSubscriptionsStatusResponse(String storeCode, ToastGbIapResult result,
                                       @Nullable List<ToastGbIapSubscriptionStatus> statuses);
}
