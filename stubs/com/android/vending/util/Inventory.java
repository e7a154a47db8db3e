// Stand-in for the Play billing helper's inventory (Google's IAB v3 sample): the purchases owned.
package com.android.vending.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new LinkedHashMap<>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
