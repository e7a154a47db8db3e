// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapPurchaseFlowParams (not available): what
// to buy, with the extras and payload that come back in the purchase.
package com.nhncloud.android.iap;

import java.util.HashMap;
import java.util.Map;

public class IapPurchaseFlowParams {
    private String productId;
    private String developerPayload;
    private final Map<String, String> extras = new HashMap<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() { return productId; }
    public String getDeveloperPayload() { return developerPayload; }
    public Map<String, String> getExtras() { return extras; }

    public static class Builder {
        private final IapPurchaseFlowParams params = new IapPurchaseFlowParams();

        public Builder setProductId(String productId) { params.productId = productId; return this; }
        public Builder putExtra(String key, String value) { params.extras.put(key, value); return this; }
        public Builder setDeveloperPayload(String payload) { params.developerPayload = payload; return this; }

        public IapPurchaseFlowParams build() {
            return params;
        }
    }
}
