// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapSubscriptionStatus (not available): a
// subscription purchase and its status.
package com.nhncloud.android.iap;

public class IapSubscriptionStatus extends IapPurchase {
    private final int statusCode;
    private final String statusDescription;

    public IapSubscriptionStatus(IapPurchase purchase, int statusCode, String statusDescription) {
        super(purchase);
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
    }

    public int getStatusCode() { return statusCode; }
    public String getStatusDescription() { return statusDescription; }
}
