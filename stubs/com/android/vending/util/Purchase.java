// Stand-in for the Play billing helper's purchase (Google's IAB v3 sample).
package com.android.vending.util;

public class Purchase {
    private final String mSku, mOrderId, mToken, mDeveloperPayload;

    /**
     * Takes the fields directly; the sample's constructor parses purchase JSON.
     */
    Purchase(String sku, String orderId, String token, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
