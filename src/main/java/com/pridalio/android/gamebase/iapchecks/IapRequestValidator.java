package com.pridalio.android.gamebase.iapchecks;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import java.util.List;

/**
 * Checks the arguments of IAP requests before forwarding them to GamebaseToastIap.
 * A null callback is only logged; other failures are reported through the callback.
 */
public class IapRequestValidator {
    /**
     * The log tag and the error domain strings both name GamebaseToastIapNullChecker rather than
     * this class, so log filters and error domains keep that name.
     */
    private static final String TAG = "GamebaseToastIapNullChecker";

    /**
     * Request list of purchased items that are not consumed.
     *
     * @param plugin                    GamebaseToastIap instance
     * @param activity                  Activity
     * @param purchasableConfiguration  PurchasableConfiguration containing request information. Must not be null.
     * @param callback                  GamebaseDataCallback of List of PurchasableReceipt
     */
    public static void requestItemListOfNotConsumed(final GamebaseToastIap plugin, final Activity activity, final PurchasableConfiguration purchasableConfiguration, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // The callback is checked first because every later failure is delivered through it; with
        // a null callback nothing is forwarded and only a warning is logged.
        if (null == callback) {
            Logger.w(TAG, "requestItemListOfNotConsumed() failed : callback is null");
            return;
        }

        // The first failing check wins: with both activity and plugin null the caller gets code 3
        // naming the activity, not code 1.
        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestItemListOfNotConsumed() failed : activity is null"));
            return;
        }

        // A null configuration is rejected here, before the plugin check, so argument errors
        // surface even when no plugin is available.
        if (null == purchasableConfiguration) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 ,"requestItemListOfNotConsumed() failed : purchasableConfiguration is null"));
            return;
        }

        // A missing plugin is reported with code 1 and no appended message, unlike the argument
        // checks above.
        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        // Each call ends in exactly one path: a single error callback or forwarding, after which
        // the plugin alone answers the callback.
        plugin.requestNotConsumedItems(activity, callback);
    }

    /**
     * Request list of activated purchases.
     *
     * @param plugin                    GamebaseToastIap instance
     * @param activity                  Activity
     * @param purchasableConfiguration  PurchasableConfiguration containing request information. Must not be null.
     * @param callback                  GamebaseDataCallback of List of PurchasableReceipt
     */
    public static void requestActivatedPurchases(final GamebaseToastIap plugin, final Activity activity, final PurchasableConfiguration purchasableConfiguration, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // Same check order as requestItemListOfNotConsumed.
        if (null == callback) {
            Logger.w(TAG, "requestActivatedPurchases() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestActivatedPurchases() failed : activity is null"));
            return;
        }

        if (null == purchasableConfiguration) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 ,"requestActivatedPurchases() failed : purchasableConfiguration is null"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        plugin.requestActivatedPurchases(activity, callback);
    }

    /**
     * Request list of items for purchase.
     *
     * @param plugin    GamebaseToastIap instance
     * @param activity  Activity
     * @param callback  GamebaseDataCallback of List of PurchasableItem
     */
    public static void requestItemListPurchasable(final GamebaseToastIap plugin, final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        // Takes no configuration, so only callback, activity and plugin are checked.
        if (null == callback) {
            Logger.w(TAG, "requestItemListPurchasable() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestItemListPurchasable() failed : activity is null"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        // Forwarded only after callback, activity and plugin all pass.
        plugin.requestValidItems(activity, callback);
    }

    /**
     * Try the transaction again.
     *
     * @param plugin    GamebaseToastIap instance
     * @param activity  Activity
     * @param callback  GamebaseDataCallback of PurchasableRetryTransactionResult
     */
    public static void requestRetryTransaction(final GamebaseToastIap plugin, final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        // Same three checks as requestItemListPurchasable, in the same order.
        if (null == callback) {
            Logger.w(TAG, "requestRetryTransaction() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestRetryTransaction() failed : activity is null"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        plugin.requestRetryTransaction(activity, callback);
    }

    /**
     * Request list of items registered in IAP Console.
     *
     * @param plugin    GamebaseToastIap instance
     * @param activity  Activity
     * @param callback  GamebaseDataCallback of List of PurchasableItem
     */
    public static void requestItemListAtIAPConsole(final GamebaseToastIap plugin, final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
        // Same checks and order as requestRetryTransaction; no configuration is involved.
        if (null == callback) {
            Logger.w(TAG, "requestItemListAtIAPConsole() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestItemListAtIAPConsole() failed : activity is null"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        plugin.requestAllItems(activity, callback);
    }

    /**
     * Request purchase for the purchasable item.
     *
     * @param plugin    GamebaseToastIap instance
     * @param activity  Activity
     * @param itemSeq   Item sequence number, must be at least 1
     * @param callback  GamebaseDataCallback of PurchasableReceipt
     */
    public static void requestPurchase(final GamebaseToastIap plugin, final Activity activity, final long itemSeq, final GamebaseDataCallback<PurchasableReceipt> callback) {
        if (null == callback) {
            Logger.w(TAG, "requestPurchase() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestPurchase() failed : activity is null"));
            return;
        }

        // Rejects zero and negatives before the plugin check: itemSeq 0 or -5 yields code 3 with
        // "itemSeq < 1", while 1 is forwarded.
        if (itemSeq < 1) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestPurchase() failed : itemSeq < 1"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        plugin.requestPurchase(activity, itemSeq, callback);
    }

    /**
     * Query subscriptions status.
     * @param plugin                    GamebaseToastIap instance
     * @param activity                  Activity
     * @param purchasableConfiguration  PurchasableConfiguration containing request information. Must not be null.
     * @param callback                  GamebaseDataCallback of List of PurchasableSubscriptionStatus
     */
    public static void requestSubscriptionsStatus(final GamebaseToastIap plugin, final Activity activity, final PurchasableConfiguration purchasableConfiguration, final GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
        // Same four checks and order as requestItemListOfNotConsumed.
        if (null == callback) {
            Logger.w(TAG, "requestSubscriptionsStatus() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestSubscriptionsStatus() failed : activity is null"));
            return;
        }

        if (null == purchasableConfiguration) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestSubscriptionsStatus() failed : purchasableConfiguration is null"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        plugin.requestSubscriptionsStatus(activity, purchasableConfiguration.isIncludeExpiredSubscriptions(), callback);
    }

    /**
     * Request purchase for GamebaseProductId
     * @param plugin                GamebaseToastIap instance
     * @param activity              Activity
     * @param gamebaseProductId     gamebaseProductId, must not be empty
     * @param developerPayload      developerPayload passed on with the request
     * @param callback              GamebaseDataCallback of PurchasableReceipt
     */
    public static void requestPurchaseByProductId(final GamebaseToastIap plugin, final Activity activity, final String gamebaseProductId, final String developerPayload, final GamebaseDataCallback<PurchasableReceipt> callback) {
        if (null == callback) {
            // Messages here use the requestPurchase() label, so they read the same as those from
            // requestPurchase.
            Logger.w(TAG, "requestPurchase() failed : callback is null");
            return;
        }

        if (null == activity) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestPurchase() failed : activity is null"));
            return;
        }

        // An empty id is rejected before the plugin check; developerPayload is never checked and
        // is passed on as given, null included.
        if (StringUtil.isEmpty(gamebaseProductId)) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 3 , "requestPurchase() failed : gamebaseProductId is empty"));
            return;
        }

        if (null == plugin) {
            callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIapNullChecker", 1));
            return;
        }

        plugin.requestPurchase(activity, gamebaseProductId, developerPayload, callback);
    }
}
