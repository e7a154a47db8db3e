/*
 * Handles the inventory result that BillingSetupListener asks for. For each SKU in activity.skuIds
 * that has an owned purchase, it records the purchase token as pending and starts consuming it.
 * ConsumeFinishedListener then delivers the purchase and reports type 40.
 */
package unnamed;

import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.velraren.digisoul.AppActivity;

/** Owned purchases of the game's SKUs that were never consumed get consumed (and so delivered) now. */
public class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    private final AppActivity activity;

    public InventoryQueryListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        Log.d("Google Billing", "Query inventory finished: " + result);
        // A failed query or a missing helper ends here with no report to the game.
        if (activity.billingHelper == null || result.isFailure()) return;
        for (String sku : activity.skuIds) {
            Purchase purchase = inv.getPurchase(sku);
            if (purchase == null) continue;
            // Overwritten for each owned SKU, so with two owned SKUs the later one's token is the
            // one kept.
            activity.pendingPurchaseToken = purchase.getToken();
            try {
                activity.billingHelper.consumeAsync(purchase, activity.consumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d("Google Billing", "Error consuming " + sku + ". Another async operation in progress.");
            }
        }
    }
}
