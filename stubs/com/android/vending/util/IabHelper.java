// Stand-in for the Play billing helper (Google's IAB v3 sample helper): no store connection. Billing is
// unavailable unless a test calls setBillingAvailable(true); then purchases succeed as if the user paid, and
// the store keeps them as owned until they are consumed.
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    private static boolean sAvailable;
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static int sOrders;

    private boolean mSetupDone;

    /** Test hook: a fresh store that takes payments (true) or has no billing (false, the default). */
    public static void setBillingAvailable(boolean available) {
        sAvailable = available;
        sOwned.clear();
        sOrders = 0;
    }

    /**
     * Ignores both arguments; the real helper keeps the key to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Calls the listener at once, instead of after binding the billing service as the real helper
     * does.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = sAvailable;
        listener.onIabSetupFinished(sAvailable ? new IabResult(0, "Setup successful.")
                : new IabResult(3, "Billing service unavailable on device."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable"), null);
        } else if (sOwned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item already owned"), null);
        } else {
            int order = ++sOrders;
            Purchase purchase = new Purchase(sku, "order-" + order, "token-" + order, extraData);
            sOwned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }

    /**
     * Always false, unlike the real helper, which returns true when it handles the result of its
     * own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (mSetupDone) listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(sOwned));
        else listener.onQueryInventoryFinished(new IabResult(3, "Billing unavailable"), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean owned = mSetupDone && sOwned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, owned ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned"));
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
