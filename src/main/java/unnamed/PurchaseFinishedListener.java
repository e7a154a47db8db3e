/*
 * Handles the end of a Google Play purchase. A failure goes out as a type 40 fail report. A
 * successful gasSku purchase has its token recorded and is then consumed or, while purchases are
 * blocked, reported as blocked. Purchases of any other SKU return with no report and no consume.
 */
package unnamed;

import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Purchase;
import com.velraren.digisoul.AppActivity;

/**
 * A paid gasSku purchase is consumed (ConsumeFinishedListener delivers it) unless command 10 blocked purchases:
 * then it stays owned and the game hears "blocked". A failure is reported as well (type 40).
 */
public class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    private final AppActivity activity;

    public PurchaseFinishedListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("Google Billing", "Purchase finished: " + result + ", purchase: " + purchase);
        if (activity.billingHelper == null) return;
        if (result.isFailure()) {
            ConsumeFinishedListener.reportFailure(activity, result);
            return;
        }
        // Compared against the static AppActivity.gasSku, and purchase is read only after the
        // failure check has passed.
        if (!purchase.getSku().equals(AppActivity.gasSku)) return;
        // Recorded before the block check, so a blocked purchase keeps its token as pending.
        activity.pendingPurchaseToken = purchase.getToken();
        if (activity.gasPurchaseBlocked) {
            ConsumeFinishedListener.report(activity, "blocked", purchase);
            return;
        }
        try {
            activity.billingHelper.consumeAsync(purchase, activity.consumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("Google Billing", "Error consuming gas. Another async operation in progress.");
        }
    }
}
