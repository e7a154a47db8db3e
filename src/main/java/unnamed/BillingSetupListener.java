/*
 * Reacts to the end of billing setup. A failure goes to the game as type 220 with
 * "fail|response|message", and nothing more happens. Success marks billing ready, reports "ok",
 * then starts an inventory query whose listener consumes leftover purchases.
 */
package unnamed;

import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.velraren.digisoul.AppActivity;

/** Billing setup done: tells the game (type 220) and, when ready, looks for owned purchases to consume. */
public class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
    private final AppActivity activity;

    public BillingSetupListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d("Google Billing", "Setup finished: " + result);
        // Returns silently when billingHelper is null, so the game hears neither ok nor fail.
        if (activity.billingHelper == null) return;
        if (result.isFailure()) {
            Log.d("Google Billing", "Problem setting up in-app billing: " + result);
            activity.handlePlatformResponse(220, "fail|" + result.getResponse() + "|" + result.getMessage(), 0);
            return;
        }
        // Set before the ok is reported, so code that reacts to that response sees billing as
        // ready.
        activity.billingReady = true;
        activity.handlePlatformResponse(220, "ok", 0);
        try {
            activity.billingHelper.queryInventoryAsync(activity.queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("Google Billing", "Error querying inventory. Another async operation in progress.");
        }
    }
}
