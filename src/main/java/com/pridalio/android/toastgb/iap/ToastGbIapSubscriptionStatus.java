/*
 * Pairs a purchase with a store status code and description. They are built through one Builder
 * that forwards the purchase fields to a ToastGbIapPurchase.Builder and keeps the two status
 * fields itself. build() turns those into an immutable status, and the private constructor leaves
 * the Builder as the only way to make one.
 */
package com.pridalio.android.toastgb.iap;

/**
 * The state of a subscription: the purchase behind it and the store's status.
 */
public class ToastGbIapSubscriptionStatus {
    /**
     * Holds whatever the inner builder returned, so it is never null, though any of its fields may
     * be unset.
     */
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

    /**
     * Nests the purchase's own toString, so the purchase part shows only that class's six
     * identifying fields.
     */
    @Override
    public String toString() {
        return "ToastGbIapSubscriptionStatus{statusCode=" + statusCode + ", statusDescription=" + statusDescription
                + ", purchase=" + purchase + "}";
    }

    /**
     * Offers no setter for the linked payment id, so purchases built here always leave it null.
     * statusCode stays 0 and statusDescription stays null unless set.
     */
    public static final class Builder {
        /**
         * One purchase builder serves the whole life of this Builder, and its build() returns the
         * same instance each time. So statuses built twice from one Builder share one purchase
         * object, and later setter calls change both.
         */
        private final ToastGbIapPurchase.Builder purchase = ToastGbIapPurchase.newBuilder();
        private int statusCode;
        private String statusDescription;

        public Builder setStoreCode(String storeCode) { purchase.setStoreCode(storeCode); return this; }
        public Builder setPaymentId(String paymentId) { purchase.setPaymentId(paymentId); return this; }
        public Builder setOriginalPaymentId(String id) { purchase.setOriginalPaymentId(id); return this; }
        public Builder setPaymentSequence(String paymentSequence) { purchase.setPaymentSequence(paymentSequence); return this; }
        public Builder setProductId(String productId) { purchase.setProductId(productId); return this; }
        public Builder setProductSequence(long productSeq) { purchase.setProductSequence(productSeq); return this; }
        public Builder setProductType(String productType) { purchase.setProductType(productType); return this; }
        public Builder setUserId(String userId) { purchase.setUserId(userId); return this; }
        public Builder setPrice(float price) { purchase.setPrice(price); return this; }
        public Builder setPriceCurrencyCode(String currencyCode) { purchase.setPriceCurrencyCode(currencyCode); return this; }
        public Builder setAccessToken(String accessToken) { purchase.setAccessToken(accessToken); return this; }
        public Builder setPurchaseType(String purchaseType) { purchase.setPurchaseType(purchaseType); return this; }
        public Builder setPurchaseTime(long purchaseTime) { purchase.setPurchaseTime(purchaseTime); return this; }
        public Builder setExpiryTime(long expiryTime) { purchase.setExpiryTime(expiryTime); return this; }
        public Builder setDeveloperPayload(String payload) { purchase.setDeveloperPayload(payload); return this; }
        public Builder setStatusCode(int statusCode) { this.statusCode = statusCode; return this; }
        public Builder setStatusDescription(String statusDescription) { this.statusDescription = statusDescription; return this; }
        public Builder setGamebasePayload(String payload) { purchase.setGamebasePayload(payload); return this; }

        /**
         * statusCode and statusDescription are copied at this point, unlike the purchase fields,
         * which stay tied to the Builder.
         */
        public ToastGbIapSubscriptionStatus build() {
            return new ToastGbIapSubscriptionStatus(purchase.build(), statusCode, statusDescription);
        }
    }
}
