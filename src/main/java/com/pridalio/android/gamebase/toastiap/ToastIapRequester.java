/*
 * Static pass-through from GamebaseCore to IapRequestValidator, one method per purchase call. The
 * module, activity and callback are handed on unchanged, and the validator decides what reaches
 * the purchase module. Two calls, the not-consumed list and the activated purchases, add a new
 * default PurchasableConfiguration, so callers here cannot choose one.
 */
package com.pridalio.android.gamebase.toastiap;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.iapchecks.IapRequestValidator;

import java.util.List;

/**
 * GamebaseCore's entry to the purchase module; the argument checks live in IapRequestValidator.
 */
public final class ToastIapRequester {
    private ToastIapRequester() {
    }

    /**
     * Purchase by the game's product id with a payload string; the overload below buys by item
     * sequence and takes no payload.
     */
    public static void requestPurchase(GamebaseToastIap toastIap, Activity activity, String gamebaseProductId, String payload, GamebaseDataCallback<PurchasableReceipt> callback) {
        IapRequestValidator.requestPurchaseByProductId(toastIap, activity, gamebaseProductId, payload, callback);
    }

    public static void requestPurchase(GamebaseToastIap toastIap, Activity activity, long itemSeq, GamebaseDataCallback<PurchasableReceipt> callback) {
        IapRequestValidator.requestPurchase(toastIap, activity, itemSeq, callback);
    }

    public static void requestItemListPurchasable(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        IapRequestValidator.requestItemListPurchasable(toastIap, activity, callback);
    }

    public static void requestItemListOfNotConsumed(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // A fresh configuration is made on every call; nothing here keeps one between calls.
        IapRequestValidator.requestItemListOfNotConsumed(toastIap, activity, new PurchasableConfiguration(), callback);
    }

    public static void requestItemListAtIAPConsole(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        IapRequestValidator.requestItemListAtIAPConsole(toastIap, activity, callback);
    }

    public static void requestRetryTransaction(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        IapRequestValidator.requestRetryTransaction(toastIap, activity, callback);
    }

    public static void requestActivatedPurchases(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // Uses the same kind of default configuration as the not-consumed list.
        IapRequestValidator.requestActivatedPurchases(toastIap, activity, new PurchasableConfiguration(), callback);
    }
}
