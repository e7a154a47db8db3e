package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The settings the purchase module is initialized with.
 */
public class GamebaseToastIapConfiguration {
    private final Activity activity;
    private final String appKey;
    private final Map<String, String> storeIdMap;
    private final String storeCode;
    private final String zoneType;
    private final boolean isLaunchingSandbox;

    public GamebaseToastIapConfiguration(Activity activity, String appKey, Map<String, String> storeIdMap,
                                         String storeCode, String zoneType, boolean isLaunchingSandbox) {
        this.activity = activity;
        this.appKey = appKey;
        this.storeIdMap = storeIdMap;
        this.storeCode = storeCode;
        this.zoneType = zoneType;
        this.isLaunchingSandbox = isLaunchingSandbox;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, String> getStoreIdMap() {
        return storeIdMap;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    public boolean isLaunchingSandbox() {
        return isLaunchingSandbox;
    }

    public JSONObject toPurchaseInitSettings() {
        try {
            return new JSONObject()
                    .put("appKey", appKey)
                    .put("storeCode", storeCode)
                    .put("zoneType", zoneType)
                    .put("isLaunchingSandbox", isLaunchingSandbox);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "GamebaseToastIapConfiguration{appKey=" + appKey + ", storeCode=" + storeCode + ", zoneType=" + zoneType
                + ", storeIdMap=" + storeIdMap + ", isLaunchingSandbox=" + isLaunchingSandbox + "}";
    }
}
