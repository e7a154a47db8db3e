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
    private final AppActivity a;

    public PurchaseFinishedListener(AppActivity a) {
        this.a = a;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("Google Billing", "Purchase finished: " + result + ", purchase: " + purchase);
        if (a.billingHelper == null) return;
        if (result.isFailure()) {
            ConsumeFinishedListener.reportFailure(a, result);
            return;
        }
        if (!purchase.getSku().equals(AppActivity.gasSku)) return;
        a.pendingPurchaseToken = purchase.getToken();
        if (a.gasPurchaseBlocked) {
            ConsumeFinishedListener.report(a, "blocked", purchase);
            return;
        }
        try {
            a.billingHelper.consumeAsync(purchase, a.consumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d("Google Billing", "Error consuming gas. Another async operation in progress.");
        }
    }
}
