/*
 * Finishes a Google Play consume. On success it clears the pending token, adds one to gasCount,
 * refreshes the gas display and reports ok. On failure only the failure is reported, so the token
 * recorded before the consume stays set. The static report helpers are shared with
 * PurchaseFinishedListener.
 */
package unnamed;

import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Purchase;
import com.velraren.digisoul.AppActivity;

/**
 * A consumed purchase is delivered: the game hears (type 40)
 * "ok|gasOrderId|gasOrderInfo|store order id|developer payload", or "fail|gasOrderId|gasOrderInfo|code|message".
 */
public class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    private final AppActivity activity;

    public ConsumeFinishedListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d("Google Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (activity.billingHelper == null) return;
        if (result.isFailure()) {
            reportFailure(activity, result);
            return;
        }
        activity.pendingPurchaseToken = null;
        activity.gasCount++;
        activity.updateGasDisplay();
        report(activity, "ok", purchase);
    }

    /**
     * Reads gasOrderId and gasOrderInfo from the activity at report time, so they describe
     * whatever order is current then. For example, an order o1 with info i1, store order s1 and
     * payload d1 gives "ok|o1|i1|s1|d1".
     */
    static void report(AppActivity activity, String status, Purchase purchase) {
        activity.handlePlatformResponse(40, status + "|" + activity.gasOrderId + "|" + activity.gasOrderInfo + "|"
                + purchase.getOrderId() + "|" + purchase.getDeveloperPayload(), 0);
    }

    static void reportFailure(AppActivity activity, IabResult result) {
        activity.handlePlatformResponse(40, "fail|" + activity.gasOrderId + "|" + activity.gasOrderInfo + "|"
                + result.getResponse() + "|" + result.getMessage(), 0);
    }
}
