/*
 * Collects the settings that ToastGbIap.initialize reads through the getters. A Builder writes
 * straight into one instance. Only the builder can create it, and the context is fixed at
 * creation.
 */
package com.pridalio.android.toastgb.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What ToastGbIap.initialize sets up: one purchase module for each store added.
 */
public class ToastGbIapConfiguration {
    private final Context context;
    private String appKey;
    /**
     * REAL unless setServiceZone changes it.
     */
    private ToastGbServiceZone serviceZone = ToastGbServiceZone.REAL;
    private String forcedUrl;
    /**
     * Kept in insertion order, and the same code can be added more than once.
     */
    private final List<String> storeCodes = new ArrayList<>();

    private ToastGbIapConfiguration(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() { return context; }
    public String getAppKey() { return appKey; }
    public ToastGbServiceZone getServiceZone() { return serviceZone; }
    public String getForcedUrl() { return forcedUrl; }
    /**
     * A read-only view over the live list, not a copy.
     */
    public List<String> getStoreCodes() { return Collections.unmodifiableList(storeCodes); }

    public static class Builder {
        private final ToastGbIapConfiguration configuration;

        private Builder(Context context) {
            configuration = new ToastGbIapConfiguration(context);
        }

        public Builder setAppKey(String appKey) { configuration.appKey = appKey; return this; }
        public Builder setServiceZone(ToastGbServiceZone zone) { configuration.serviceZone = zone; return this; }
        public Builder setForcedUrl(String url) { configuration.forcedUrl = url; return this; }
        public Builder addStore(String storeCode) { configuration.storeCodes.add(storeCode); return this; }

        /**
         * Returns the same instance every time, so later builder calls still change a
         * configuration already built.
         */
        public ToastGbIapConfiguration build() {
            return configuration;
        }
    }
}
