// Stand-in for the maker's core SDK entry point (com.nhncloud.android.NhnCloudSdk): only the
// members the project calls, with the values kept in memory.
package com.nhncloud.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NhnCloudSdk {
    private static volatile Context applicationContext;
    private static volatile String userId;
    private static volatile List<String> optionalPolicies = Collections.emptyList();

    private NhnCloudSdk() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static String getSdkVersion() {
        return "1.0.0-standin";
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setOptionalPolicies(List<String> policies) {
        optionalPolicies = Collections.unmodifiableList(new ArrayList<>(policies));
    }
}
