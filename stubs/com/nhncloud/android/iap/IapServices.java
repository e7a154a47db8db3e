// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapServices (not available) and the store
// behind it. The store is unpaid: a purchase flow ends "not purchased" and the purchase lists are empty,
// unless a test calls payNextPurchase(), putPurchase() or putSubscription(). Products come from addProduct().
// A purchase put by a test is announced to the live services of its store, as a store announces a purchase
// made outside the app (e.g. a promotion).
package com.nhncloud.android.iap;

import android.app.Activity;

import com.nhncloud.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class IapServices {
    private static final List<IapProductDetails> products = new CopyOnWriteArrayList<>();
    private static final List<IapPurchase> purchases = new CopyOnWriteArrayList<>();
    private static final List<IapSubscriptionStatus> subscriptions = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean nextPurchasePaid = new AtomicBoolean();
    private static final List<StoreService> services = new CopyOnWriteArrayList<>();

    private IapServices() {
    }

    public static IapService newService(IapConfiguration configuration) {
        StoreService service = new StoreService(configuration);
        services.add(service);
        return service;
    }

    /** Test hook: a product the store knows; inactive ones are known but not on sale. */
    public static void addProduct(IapProductDetails product) {
        products.add(product);
    }

    /** Test hook: the next purchase flow of a known product is paid. */
    public static void payNextPurchase() {
        nextPurchasePaid.set(true);
    }

    /** Test hook: a purchase already made (e.g. a promotion, purchaseType "Promo"). */
    public static void putPurchase(IapPurchase purchase) {
        purchases.add(purchase);
        IapPurchaseResult result = new IapPurchaseResult(IapResult.SUCCESS, "Purchased outside the app.", purchase);
        for (StoreService service : services) {
            if (service.configuration.getStoreCode().equals(purchase.getStoreCode())) {
                IapService.PurchasesUpdatedListener listener = service.configuration.getPurchasesUpdatedListener();
                UiThreadHelper.runOnUiThread(() -> listener.onPurchasesUpdated(Collections.singletonList(result)));
            }
        }
    }

    /** Test hook: a subscription and its status. */
    public static void putSubscription(IapSubscriptionStatus subscription) {
        subscriptions.add(subscription);
    }

    /** Test hook: forget every product, purchase and subscription. */
    public static void reset() {
        products.clear();
        purchases.clear();
        subscriptions.clear();
        nextPurchasePaid.set(false);
    }

    private static final class StoreService implements IapService {
        private final IapConfiguration configuration;
        private volatile String userId;

        StoreService(IapConfiguration configuration) {
            this.configuration = configuration;
        }

        private static IapResult ok() {
            return new IapResult(IapResult.SUCCESS, "OK", null);
        }

        private List<IapPurchase> purchasesOfStore(boolean consumable) {
            List<IapPurchase> result = new ArrayList<>();
            for (IapPurchase purchase : purchases) {
                if (purchase.getStoreCode().equals(configuration.getStoreCode())
                        && IapProduct.CONSUMABLE.equals(purchase.getProductType()) == consumable) {
                    result.add(purchase);
                }
            }
            return result;
        }

        @Override
        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public void startSetup(SetupFinishedListener listener) {
            // Setup here always reports success, whereas the SDK's setup can fail, for example
            // when the store app is missing.
            UiThreadHelper.runOnUiThread(() -> listener.onSetupFinished(ok()));
        }

        @Override
        public void queryProductDetails(Activity activity, ProductDetailsResponseListener listener) {
            List<IapProductDetails> onSale = new ArrayList<>();
            List<IapProduct> notOnSale = new ArrayList<>();
            for (IapProductDetails product : products) {
                if (product.isActivated()) {
                    onSale.add(product);
                } else {
                    notOnSale.add(product);
                }
            }
            UiThreadHelper.runOnUiThread(() -> listener.onProductDetailsResponse(ok(), onSale, notOnSale));
        }

        @Override
        public void queryActivatedPurchases(Activity activity, PurchasesResponseListener listener) {
            List<IapPurchase> result = purchasesOfStore(false);
            UiThreadHelper.runOnUiThread(() -> listener.onPurchasesResponse(ok(), result));
        }

        @Override
        public void queryConsumablePurchases(Activity activity, PurchasesResponseListener listener) {
            List<IapPurchase> result = purchasesOfStore(true);
            UiThreadHelper.runOnUiThread(() -> listener.onPurchasesResponse(ok(), result));
        }

        @Override
        public void querySubscriptionsStatus(Activity activity, boolean includeExpiredSubscriptions,
                                             SubscriptionsStatusResponseListener listener) {
            long now = System.currentTimeMillis();
            List<IapSubscriptionStatus> result = new ArrayList<>();
            for (IapSubscriptionStatus status : subscriptions) {
                if (status.getStoreCode().equals(configuration.getStoreCode())
                        && (includeExpiredSubscriptions || status.getExpiryTime() == 0 || status.getExpiryTime() > now)) {
                    result.add(status);
                }
            }
            UiThreadHelper.runOnUiThread(() -> listener.onSubscriptionsStatusResponse(ok(), result));
        }

        @Override
        public void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params) {
            // No store purchase screen opens here and the activity is ignored; the outcome is
            // decided by the lookups below and goes straight to the configured purchases-updated
            // listener.
            IapProductDetails product = null;
            for (IapProductDetails candidate : products) {
                if (candidate.isActivated() && candidate.getProductId().equals(params.getProductId())) {
                    product = candidate;
                }
            }
            final IapPurchaseResult result;
            if (product == null) {
                result = new IapPurchaseResult(IapResult.ITEM_UNAVAILABLE, "Item unavailable: " + params.getProductId(), null);
            } else if (!nextPurchasePaid.getAndSet(false)) {
                result = new IapPurchaseResult(IapResult.USER_CANCELED, "Not purchased: the purchase was not paid.", null);
            } else {
                IapPurchase purchase = new IapPurchase(configuration.getStoreCode(), product.getProductSequence(),
                        product.getProductId(), product.getProductType(), null, product.getPrice(),
                        product.getPriceCurrencyCode(), userId, System.currentTimeMillis(), 0,
                        params.getDeveloperPayload(), params.getExtras());
                purchases.add(purchase);
                result = new IapPurchaseResult(IapResult.SUCCESS, "Purchased.", purchase);
            }
            PurchasesUpdatedListener listener = configuration.getPurchasesUpdatedListener();
            UiThreadHelper.runOnUiThread(() -> listener.onPurchasesUpdated(Collections.singletonList(result)));
        }

        @Override
        public void dispose() {
            services.remove(this);
        }
    }
}
