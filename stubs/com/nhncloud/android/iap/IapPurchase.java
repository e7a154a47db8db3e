// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapPurchase (not available): a purchase made
// in the store, with the extras that were sent with it.
package com.nhncloud.android.iap;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IapPurchase {
    private final String storeCode;
    private final long productSeq;
    private final String productId;
    private final String productType;
    private final String paymentSequence;
    private final String paymentId;
    private final String purchaseType;
    private final float price;
    private final String priceCurrencyCode;
    private final String userId;
    private final String accessToken;
    private final long expiryTime;
    private final long purchaseTime;
    private final String developerPayload;
    private final Map<String, String> extras;

    /**
     * Payment ids and the purchase token are made here.
     */
    public IapPurchase(String storeCode, long productSeq, String productId, String productType,
                       @Nullable String purchaseType, float price, String priceCurrencyCode, @Nullable String userId,
                       long purchaseTime, long expiryTime, @Nullable String developerPayload,
                       @Nullable Map<String, String> extras) {
        this.storeCode = storeCode;
        this.productSeq = productSeq;
        this.productId = productId;
        this.productType = productType;
        this.paymentSequence = UUID.randomUUID().toString();
        this.paymentId = "pay-" + paymentSequence;
        this.purchaseType = purchaseType;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.accessToken = UUID.randomUUID().toString();
        this.expiryTime = expiryTime;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.extras = extras == null ? new HashMap<>() : new HashMap<>(extras);
    }

    protected IapPurchase(IapPurchase other) {
        this.storeCode = other.storeCode;
        this.productSeq = other.productSeq;
        this.productId = other.productId;
        this.productType = other.productType;
        this.paymentSequence = other.paymentSequence;
        this.paymentId = other.paymentId;
        this.purchaseType = other.purchaseType;
        this.price = other.price;
        this.priceCurrencyCode = other.priceCurrencyCode;
        this.userId = other.userId;
        this.accessToken = other.accessToken;
        this.expiryTime = other.expiryTime;
        this.purchaseTime = other.purchaseTime;
        this.developerPayload = other.developerPayload;
        this.extras = other.extras;
    }

    public String getStoreCode() { return storeCode; }
    public long getProductSeq() { return productSeq; }
    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getPaymentSequence() { return paymentSequence; }
    public String getPaymentId() { return paymentId; }
    public String getOriginalPaymentId() { return paymentId; }
    @Nullable
    public String getLinkedPaymentId() { return null; }
    public String getPurchaseType() { return purchaseType; }
    public float getPrice() { return price; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    public String getUserId() { return userId; }
    public String getAccessToken() { return accessToken; }
    public long getExpiryTime() { return expiryTime; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getDeveloperPayload() { return developerPayload; }
    @Nullable
    public String getExtra(String key) { return extras.get(key); }
}
