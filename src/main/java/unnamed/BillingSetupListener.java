package unnamed;

import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.velraren.digisoul.AppActivity;

/** Billing setup done: tells the game (type 220) and, when ready, looks for owned purchases to consume. */
public class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
    private final AppActivity a;

    public BillingSetupListener(AppActivity a) {
        this.a = a;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d("Google Billing", "Setup finished: " + result);
        if (a.billingHelper == null) return;
        if (result.isFailure()) {
            Log.d("Google Billing", "Problem setting up in-app billing: " + result);
            a.handlePlatformResponse(220, "fail|" + result.getResponse() + "|" + result.getMessage(), 0);
            return;
        }
        a.billingReady = true;
        a.handlePlatformResponse(220, "ok", 0);
        try {
            a.billingHelper.queryInventoryAsync(a.queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("Google Billing", "Error querying inventory. Another async operation in progress.");
        }
    }
}
