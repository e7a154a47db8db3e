/*
 * Declares what each store's purchase module must provide: setup and teardown, queries that answer
 * through listeners, a purchase launch and a few settings.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionsStatusResponseListener;

/**
 * The purchase module of one store. initialize and dispose run on the UI thread.
 */
public interface IapModule {
    void initialize();

    void dispose();

    /**
     * Product details, subscription status and consumable purchases accept a null activity;
     * activated purchases and the purchase flow require one.
     */
    void requestProductDetails(@Nullable Activity activity, ToastGbIapProductDetailsResponseListener listener);

    void requestActivatedPurchases(Activity activity, ToastGbIapPurchasesResponseListener listener);

    /**
     * Takes no listener of its own, unlike the request methods. The purchases-updated listener is
     * the only callback this interface offers for a purchase outcome.
     */
    void launchPurchaseFlow(Activity activity, ToastGbIapPurchaseFlowParams params);

    void requestSubscriptionsStatus(@Nullable Activity activity, boolean detailMode, ToastGbIapSubscriptionsStatusResponseListener listener);

    void setPurchasesUpdatedListener(@Nullable ToastGbIapPurchasesUpdatedListener listener);

    void requestConsumablePurchases(@Nullable Activity activity, ToastGbIapPurchasesResponseListener listener);

    void setDebugMode(boolean debugMode);

    void setUserId(@Nullable String userId);
}
