// Stand-in for the maker's SDK class com.nhncloud.android.iap.IapConfiguration (not available): the
// settings of one billing service.
package com.nhncloud.android.iap;

import android.content.Context;

import com.nhncloud.android.ServiceZone;

public class IapConfiguration {
    private final Context context;
    private String appKey;
    private String storeCode;
    private ServiceZone serviceZone = ServiceZone.REAL;
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    private IapConfiguration(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() { return context; }
    public String getAppKey() { return appKey; }
    public String getStoreCode() { return storeCode; }
    public ServiceZone getServiceZone() { return serviceZone; }
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() { return purchasesUpdatedListener; }

    public static class Builder {
        private final IapConfiguration configuration;

        private Builder(Context context) {
            configuration = new IapConfiguration(context);
        }

        public Builder setAppKey(String appKey) { configuration.appKey = appKey; return this; }
        public Builder setStoreCode(String storeCode) { configuration.storeCode = storeCode; return this; }
        public Builder setServiceZone(ServiceZone zone) { configuration.serviceZone = zone; return this; }
        public Builder setPurchasesUpdatedListener(IapService.PurchasesUpdatedListener listener) {
            configuration.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * @throws IllegalArgumentException when the app key is null or empty
         */
        public IapConfiguration build() {
            if (configuration.appKey == null || configuration.appKey.isEmpty()) {
                throw new IllegalArgumentException("App key cannot be null or empty.");
            }
            return configuration;
        }
    }
}
