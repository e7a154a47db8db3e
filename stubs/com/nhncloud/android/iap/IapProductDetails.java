// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapProductDetails (not available): a product
// on sale, with its price.
package com.nhncloud.android.iap;

import java.util.Locale;

public class IapProductDetails extends IapProduct {
    private final float price;
    private final String priceCurrencyCode;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    public IapProductDetails(String productId, long productSequence, String productType, String productTitle,
                             String productDescription, boolean activated, float price, String priceCurrencyCode,
                             String subscriptionPeriod, String freeTrialPeriod) {
        super(productId, productSequence, productType, productTitle, productDescription, activated);
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public float getPrice() { return price; }
    public long getPriceAmountMicros() { return Math.round(price * 1_000_000d); }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    /**
     * Two decimals in the root locale, so 1.2 and "USD" give "1.20 USD"; the SDK returns the
     * store's own localized price text instead.
     */
    public String getLocalizedPrice() { return String.format(Locale.ROOT, "%.2f %s", price, priceCurrencyCode); }
    public String getSubscriptionPeriod() { return subscriptionPeriod; }
    public String getFreeTrialPeriod() { return freeTrialPeriod; }
}
