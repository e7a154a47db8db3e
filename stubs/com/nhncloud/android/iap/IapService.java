// Stand-in for the maker's SDK interface com.nhncloud.android.iap.IapService (not available): one store's
// billing service; every answer comes on the UI thread.
package com.nhncloud.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface IapService {
    void setUserId(@Nullable String userId);

    void startSetup(SetupFinishedListener listener);

    void queryProductDetails(Activity activity, ProductDetailsResponseListener listener);

    void queryActivatedPurchases(Activity activity, PurchasesResponseListener listener);

    void queryConsumablePurchases(Activity activity, PurchasesResponseListener listener);

    void querySubscriptionsStatus(Activity activity, boolean includeExpiredSubscriptions, SubscriptionsStatusResponseListener listener);

    void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params);

    void dispose();

    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull IapResult result, @Nullable List<IapProductDetails> productsDetails, @Nullable List<IapProduct> products);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(@NonNull IapResult result, @Nullable List<IapSubscriptionStatus> subscriptionsStatus);
    }

    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> results);
    }
}
