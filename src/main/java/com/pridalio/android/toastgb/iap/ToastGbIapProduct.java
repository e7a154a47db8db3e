/*
 * Carries one store product's catalog data and store-side pricing behind plain getters. Its
 * Builder fills the fields of a single object in place, and any field never set keeps its Java
 * default of null, 0 or false.
 */
package com.pridalio.android.toastgb.iap;

/**
 * A product of a store.
 */
public class ToastGbIapProduct {
    private String productId;
    private long productSeq;
    private String productType;
    private String productName;
    private String productDescription;
    private boolean active;
    /**
     * Set separately from priceAmountMicros; nothing here derives one from the other, so they
     * agree only when the caller sets both to match.
     */
    private float price;
    private long priceAmountMicros;
    private String currency;
    private String localizedPrice;
    private String localizedTitle;
    private String localizedDescription;
    /**
     * Kept as the strings given; nothing here parses these periods.
     */
    private String subscriptionPeriod;
    private String freeTrialPeriod;

    public String getProductId() { return productId; }
    public long getProductSeq() { return productSeq; }
    public String getProductType() { return productType; }
    public String getProductName() { return productName; }
    public String getProductDescription() { return productDescription; }
    public boolean isActive() { return active; }
    public float getPrice() { return price; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getCurrency() { return currency; }
    public String getLocalizedPrice() { return localizedPrice; }
    public String getLocalizedTitle() { return localizedTitle; }
    public String getLocalizedDescription() { return localizedDescription; }
    public String getSubscriptionPeriod() { return subscriptionPeriod; }
    public String getFreeTrialPeriod() { return freeTrialPeriod; }

    @Override
    public String toString() {
        // Only id, seq, type, active, price and currency appear; names, descriptions, localized
        // text and micros are left out.
        return "ToastGbIapProduct{productId=" + productId + ", productSeq=" + productSeq + ", productType=" + productType
                + ", active=" + active + ", price=" + price + " " + currency + "}";
    }

    public static class Builder {
        /**
         * One object per builder: build returns it directly, so a setter called after build
         * changes the product already returned, and building twice gives the same object.
         */
        private final ToastGbIapProduct product = new ToastGbIapProduct();

        public Builder setProductId(String productId) { product.productId = productId; return this; }
        public Builder setProductSeq(long productSeq) { product.productSeq = productSeq; return this; }
        public Builder setProductType(String productType) { product.productType = productType; return this; }
        public Builder setProductName(String productName) { product.productName = productName; return this; }
        public Builder setProductDescription(String description) { product.productDescription = description; return this; }
        public Builder setActive(boolean active) { product.active = active; return this; }
        public Builder setPrice(float price) { product.price = price; return this; }
        public Builder setPriceAmountMicros(long micros) { product.priceAmountMicros = micros; return this; }
        public Builder setCurrency(String currency) { product.currency = currency; return this; }
        public Builder setLocalizedPrice(String localizedPrice) { product.localizedPrice = localizedPrice; return this; }
        public Builder setLocalizedTitle(String localizedTitle) { product.localizedTitle = localizedTitle; return this; }
        public Builder setLocalizedDescription(String description) { product.localizedDescription = description; return this; }
        public Builder setSubscriptionPeriod(String period) { product.subscriptionPeriod = period; return this; }
        public Builder setFreeTrialPeriod(String period) { product.freeTrialPeriod = period; return this; }

        public ToastGbIapProduct build() {
            return product;
        }
    }
}
