/*
 * Holds the state every store call shares: a map from store code to its purchase module, and a map
 * from store code to the listener of the purchase flow in progress. initialize rebuilds the
 * modules and registers onPurchasesUpdated on each, so every store's purchase results come back
 * through one method. purchase takes the store's listener slot, and that store's next purchase
 * update frees the slot and answers the listener. The request methods only look up the module and
 * pass the call through.
 */
package com.pridalio.android.toastgb.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.nhncloud.android.LocalBroadcastManager;
import com.pridalio.android.toastgb.iap.module.IapModule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry to the stores: one IapModule per store code, created by class name on initialize. Calls for
 * a store without a module get a not-supported result.
 */
public final class ToastGbIap {
    /**
     * Loaded by reflection in newModule; the class must implement IapModule and have a constructor
     * taking Context, String, String and ToastGbServiceZone.
     */
    private static final String MODULE_CLASS_NAME = "valrezo.ToastIapModuleImpl";
    /** Sent through LocalBroadcastManager for a purchase the store reports while none is waiting (a promotion). */
    public static final String ACTION_PURCHASES_UPDATED = "com.pridalio.toastgb.iap.PURCHASES_UPDATED";

    /**
     * Filled only by initialize; a lookup that misses means the store was not in the
     * configuration.
     */
    private static final Map<String, IapModule> modules = new ConcurrentHashMap<>();
    /**
     * The listener of the purchase flow running in each store; one at a time per store.
     */
    private static final Map<String, ToastGbIapPurchaseResponseListener> pendingPurchases = new ConcurrentHashMap<>();
    /**
     * Set to false while initialize runs, so it reads true only after every module is set up.
     */
    private static volatile boolean initialized;
    /**
     * Used only to send the promotion broadcast; null until the first initialize.
     */
    private static volatile Context context;

    private ToastGbIap() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Must run on the UI thread. A new call disposes the modules of the previous one.
     */
    public static synchronized void initialize(ToastGbIapConfiguration configuration) {
        // Stays false if a module cannot be created, since that exception leaves before the last
        // line and modules then holds only the stores before it.
        initialized = false;
        for (IapModule module : modules.values()) {
            module.dispose();
        }
        modules.clear();
        // Listeners of unfinished purchases are dropped without being called.
        pendingPurchases.clear();
        context = configuration.getContext();

        for (String storeCode : configuration.getStoreCodes()) {
            IapModule module = newModule(configuration, storeCode);
            // Each module is initialized and given its listener before it appears in the map.
            module.initialize();
            module.setPurchasesUpdatedListener(ToastGbIap::onPurchasesUpdated);
            modules.put(storeCode, module);
        }
        initialized = true;
    }

    private static IapModule newModule(ToastGbIapConfiguration configuration, String storeCode) {
        try {
            return (IapModule) Class.forName(MODULE_CLASS_NAME)
                    .getConstructor(Context.class, String.class, String.class, ToastGbServiceZone.class)
                    .newInstance(configuration.getContext(), configuration.getAppKey(), storeCode, configuration.getServiceZone());
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing class or constructor, becomes an unchecked
            // exception thrown out of initialize.
            throw new IllegalStateException("Cannot create the purchase module of " + storeCode, e);
        }
    }

    /**
     * The listener hears the first result of the flow.
     *
     * @throws ToastGbInProgressException while a purchase of the same store is running
     */
    public static void purchase(Activity activity, String storeCode, ToastGbIapPurchaseFlowParams params,
                                ToastGbIapPurchaseResponseListener listener) {
        IapModule module = modules.get(storeCode);
        if (module == null) {
            // Answered before the pending slot is taken, so an unsupported store never blocks
            // later purchases.
            listener.onPurchaseResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
            return;
        }
        // Atomic: when two purchases race on one store, only one gets the slot. The slot is freed
        // only by that store's next purchase update or by initialize.
        if (pendingPurchases.putIfAbsent(storeCode, listener) != null) {
            throw new ToastGbInProgressException("A purchase in " + storeCode + " is not finished yet.");
        }
        module.launchPurchaseFlow(activity, params);
    }

    /**
     * Updates with no purchase waiting (promotions) are announced with ACTION_PURCHASES_UPDATED.
     */
    private static void onPurchasesUpdated(String storeCode, List<ToastGbIapPurchaseResult> results) {
        // remove both reads and frees the slot, so a second update for the same store goes to the
        // broadcast.
        ToastGbIapPurchaseResponseListener listener = pendingPurchases.remove(storeCode);
        if (listener != null) {
            // Only the first result reaches the listener; further results in the same update are
            // not passed on.
            ToastGbIapPurchaseResult first = results.get(0);
            listener.onPurchaseResponse(storeCode, first.getResult(), first.getPurchase());
        } else {
            // The intent carries no extras, so receivers learn only that an update arrived.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED));
        }
    }

    public static void requestActivatedPurchases(Activity activity, String storeCode, ToastGbIapPurchasesResponseListener listener) {
        IapModule module = modules.get(storeCode);
        if (module == null) {
            listener.onPurchasesResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
            return;
        }
        module.requestActivatedPurchases(activity, listener);
    }

    /**
     * Unlike the other request methods, this one accepts a null activity and passes it to the
     * module as it is.
     */
    public static void requestConsumablePurchases(@Nullable Activity activity, String storeCode, ToastGbIapPurchasesResponseListener listener) {
        IapModule module = modules.get(storeCode);
        if (module == null) {
            listener.onPurchasesResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
            return;
        }
        module.requestConsumablePurchases(activity, listener);
    }

    public static void requestProductDetails(Activity activity, String storeCode, ToastGbIapProductDetailsResponseListener listener) {
        IapModule module = modules.get(storeCode);
        if (module == null) {
            listener.onProductDetailsResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null, null);
            return;
        }
        module.requestProductDetails(activity, listener);
    }

    public static void requestSubscriptionsStatus(Activity activity, String storeCode, boolean includeExpiredSubscriptions,
                                                  ToastGbIapSubscriptionsStatusResponseListener listener) {
        IapModule module = modules.get(storeCode);
        if (module == null) {
            listener.onSubscriptionsStatusResponse(storeCode, ToastGbIapResult.newNotSupportedModuleError(), null);
            return;
        }
        module.requestSubscriptionsStatus(activity, includeExpiredSubscriptions, listener);
    }
}
