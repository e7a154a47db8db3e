package unnamed;

import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.velraren.digisoul.AppActivity;

/** Owned purchases of the game's SKUs that were never consumed get consumed (and so delivered) now. */
public class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    private final AppActivity a;

    public InventoryQueryListener(AppActivity a) {
        this.a = a;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        Log.d("Google Billing", "Query inventory finished: " + result);
        if (a.billingHelper == null || result.isFailure()) return;
        for (String sku : a.skuIds) {
            Purchase p = inv.getPurchase(sku);
            if (p == null) continue;
            a.pendingPurchaseToken = p.getToken();
            try {
                a.billingHelper.consumeAsync(p, a.consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d("Google Billing", "Error consuming " + sku + ". Another async operation in progress.");
            }
        }
    }
}
