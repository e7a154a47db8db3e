package com.pridalio.android.toastgb.iap;

/**
 * The state of a subscription: the purchase behind it and the store's status.
 */
public class ToastGbIapSubscriptionStatus {
    private final ToastGbIapPurchase purchase;
    private final int statusCode;
    private final String statusDescription;

    private ToastGbIapSubscriptionStatus(ToastGbIapPurchase purchase, int statusCode, String statusDescription) {
        this.purchase = purchase;
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public ToastGbIapPurchase getPurchase() { return purchase; }
    public int getStatusCode() { return statusCode; }
    public String getStatusDescription() { return statusDescription; }

    @Override
    public String toString() {
        return "ToastGbIapSubscriptionStatus{statusCode=" + statusCode + ", statusDescription=" + statusDescription
                + ", purchase=" + purchase + "}";
    }

    /**
     * The method names are short on purpose; each comment names the value it sets.
     */
    public static final class Builder {
        private final ToastGbIapPurchase.Builder purchase = ToastGbIapPurchase.newBuilder();
        private int statusCode;
        private String statusDescription;

        /** store code */
        public Builder tgam(String v) { purchase.setStoreCode(v); return this; }
        /** payment id */
        public Builder tgae(String v) { purchase.setPaymentId(v); return this; }
        /** original payment id */
        public Builder tgad(String v) { purchase.setOriginalPaymentId(v); return this; }
        /** payment sequence */
        public Builder tgaf(String v) { purchase.setPaymentSequence(v); return this; }
        /** product id */
        public Builder tgah(String v) { purchase.setProductId(v); return this; }
        /** product sequence */
        public Builder tgai(long v) { purchase.setProductSequence(v); return this; }
        /** product type */
        public Builder tgaj(String v) { purchase.setProductType(v); return this; }
        /** user id */
        public Builder tgan(String v) { purchase.setUserId(v); return this; }
        /** price */
        public Builder tgaa(float v) { purchase.setPrice(v); return this; }
        /** price currency code */
        public Builder tgag(String v) { purchase.setPriceCurrencyCode(v); return this; }
        /** access token */
        public Builder tgaa(String v) { purchase.setAccessToken(v); return this; }
        /** purchase type */
        public Builder tgak(String v) { purchase.setPurchaseType(v); return this; }
        /** purchase time */
        public Builder tgab(long v) { purchase.setPurchaseTime(v); return this; }
        /** expiry time */
        public Builder tgaa(long v) { purchase.setExpiryTime(v); return this; }
        /** developer payload */
        public Builder tgab(String v) { purchase.setDeveloperPayload(v); return this; }
        /** status code */
        public Builder tgaa(int v) { statusCode = v; return this; }
        /** status description */
        public Builder tgal(String v) { statusDescription = v; return this; }
        /** Gamebase payload */
        public Builder tgac(String v) { purchase.setGamebasePayload(v); return this; }

        /** build */
        public ToastGbIapSubscriptionStatus tgaa() {
            return new ToastGbIapSubscriptionStatus(purchase.build(), statusCode, statusDescription);
        }
    }
}
