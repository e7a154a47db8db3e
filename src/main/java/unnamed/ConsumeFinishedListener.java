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
    private final AppActivity a;

    public ConsumeFinishedListener(AppActivity a) {
        this.a = a;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d("Google Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (a.billingHelper == null) return;
        if (result.isFailure()) {
            reportFailure(a, result);
            return;
        }
        a.pendingPurchaseToken = null;
        a.gasCount++;
        a.updateGasDisplay();
        report(a, "ok", purchase);
    }

    static void report(AppActivity a, String status, Purchase p) {
        a.handlePlatformResponse(40, status + "|" + a.gasOrderId + "|" + a.gasOrderInfo + "|" + p.getOrderId()
                + "|" + p.getDeveloperPayload(), 0);
    }

    static void reportFailure(AppActivity a, IabResult r) {
        a.handlePlatformResponse(40, "fail|" + a.gasOrderId + "|" + a.gasOrderInfo + "|" + r.getResponse()
                + "|" + r.getMessage(), 0);
    }
}
