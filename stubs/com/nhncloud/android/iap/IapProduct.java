// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapProduct (not available): a product the
// store knows.
package com.nhncloud.android.iap;

public class IapProduct {
    /** Purchases of this type stay in the consumable list; other types count as activated purchases. */
    public static final String CONSUMABLE = "CONSUMABLE";

    private final String productId;
    private final long productSequence;
    private final String productType;
    private final String productTitle;
    private final String productDescription;
    private final boolean activated;

    public IapProduct(String productId, long productSequence, String productType, String productTitle,
                      String productDescription, boolean activated) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    public String getProductId() { return productId; }
    public long getProductSequence() { return productSequence; }
    public String getProductType() { return productType; }
    public String getProductTitle() { return productTitle; }
    public String getProductDescription() { return productDescription; }
    public boolean isActivated() { return activated; }
}
