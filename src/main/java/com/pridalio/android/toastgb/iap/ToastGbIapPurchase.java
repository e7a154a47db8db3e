/*
 * Holds one store purchase as plain fields that are filled through a Builder and read back through
 * getters only. The Builder creates a single instance up front, and every setter writes straight
 * into it. So build() does no copying or checking: fields never set stay null, 0 or 0.0f, and
 * build() hands back that same object on each call.
 */
package com.pridalio.android.toastgb.iap;

/**
 * A purchase made in a store, with the Gamebase payload that was sent with it.
 */
public class ToastGbIapPurchase {
    private String storeCode;
    private long productSeq;
    private String productId;
    private String productType;
    private String paymentSequence;
    private String paymentId;
    private String originalPaymentId;
    private String linkedPaymentId;
    private String purchaseType;
    private float price;
    private String priceCurrencyCode;
    private String userId;
    private String accessToken;
    /**
     * Both times are stored as given; nothing here checks their unit or that expiry comes after
     * purchase.
     */
    private long expiryTime;
    private long purchaseTime;
    private String gamebasePayload;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getStoreCode() { return storeCode; }
    public long getProductSeq() { return productSeq; }
    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getPaymentSequence() { return paymentSequence; }
    public String getPaymentId() { return paymentId; }
    public String getOriginalPaymentId() { return originalPaymentId; }
    public String getLinkedPaymentId() { return linkedPaymentId; }
    public String getPurchaseType() { return purchaseType; }
    public float getPrice() { return price; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    public String getUserId() { return userId; }
    public String getAccessToken() { return accessToken; }
    public long getExpiryTime() { return expiryTime; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getGamebasePayload() { return gamebasePayload; }
    public String getDeveloperPayload() { return developerPayload; }

    /**
     * Prints only six identifying fields. Price, user id, access token, the other payment ids and
     * both payloads never appear, so logging a purchase this way leaves them out.
     */
    @Override
    public String toString() {
        return "ToastGbIapPurchase{storeCode=" + storeCode + ", productId=" + productId + ", productSeq=" + productSeq
                + ", paymentSequence=" + paymentSequence + ", purchaseType=" + purchaseType + ", purchaseTime=" + purchaseTime + "}";
    }

    /**
     * Setters return the Builder so calls can chain, and a later call on the same field overwrites
     * the earlier value.
     */
    public static class Builder {
        /**
         * Created once per Builder, so a setter called after build() also changes the purchase
         * already handed out; a new purchase needs a new Builder.
         */
        private final ToastGbIapPurchase purchase = new ToastGbIapPurchase();

        public Builder setStoreCode(String storeCode) { purchase.storeCode = storeCode; return this; }
        /**
         * The setter is named setProductSequence, while the field and getter use productSeq.
         */
        public Builder setProductSequence(long productSeq) { purchase.productSeq = productSeq; return this; }
        public Builder setProductId(String productId) { purchase.productId = productId; return this; }
        public Builder setProductType(String productType) { purchase.productType = productType; return this; }
        public Builder setPaymentSequence(String paymentSequence) { purchase.paymentSequence = paymentSequence; return this; }
        public Builder setPaymentId(String paymentId) { purchase.paymentId = paymentId; return this; }
        public Builder setOriginalPaymentId(String id) { purchase.originalPaymentId = id; return this; }
        public Builder setLinkedPaymentId(String id) { purchase.linkedPaymentId = id; return this; }
        public Builder setPurchaseType(String purchaseType) { purchase.purchaseType = purchaseType; return this; }
        public Builder setPrice(float price) { purchase.price = price; return this; }
        public Builder setPriceCurrencyCode(String currencyCode) { purchase.priceCurrencyCode = currencyCode; return this; }
        public Builder setUserId(String userId) { purchase.userId = userId; return this; }
        public Builder setAccessToken(String accessToken) { purchase.accessToken = accessToken; return this; }
        public Builder setExpiryTime(long expiryTime) { purchase.expiryTime = expiryTime; return this; }
        public Builder setPurchaseTime(long purchaseTime) { purchase.purchaseTime = purchaseTime; return this; }
        public Builder setGamebasePayload(String payload) { purchase.gamebasePayload = payload; return this; }
        public Builder setDeveloperPayload(String payload) { purchase.developerPayload = payload; return this; }

        /**
         * Returns the live instance rather than a copy, so two build() calls give the same
         * reference.
         */
        public ToastGbIapPurchase build() {
            return purchase;
        }
    }
}
