/*
 * Carries the product id and the two payloads that a purchase flow starts with. They are set
 * through a Builder that writes into one instance and returns it unchanged from build(). Only the
 * developer payload is marked nullable, yet nothing checks that a product id or Gamebase payload
 * was set, so unset ones read as null.
 */
package com.pridalio.android.toastgb.iap;

import androidx.annotation.Nullable;

/**
 * What to buy, and the payloads that come back with the purchase.
 */
public class ToastGbIapPurchaseFlowParams {
    private String productId;
    private String gamebasePayload;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() { return productId; }
    public String getGamebasePayload() { return gamebasePayload; }
    @Nullable
    public String getDeveloperPayload() { return developerPayload; }

    public static class Builder {
        private final ToastGbIapPurchaseFlowParams params = new ToastGbIapPurchaseFlowParams();

        public Builder setProductId(String productId) { params.productId = productId; return this; }
        public Builder setGamebasePayload(String payload) { params.gamebasePayload = payload; return this; }
        public Builder setDeveloperPayload(@Nullable String payload) { params.developerPayload = payload; return this; }

        public ToastGbIapPurchaseFlowParams build() {
            return params;
        }
    }
}
