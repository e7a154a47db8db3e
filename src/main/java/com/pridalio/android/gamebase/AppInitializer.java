/*
 * Singleton whose initialize passes the given context to the imported cloud SDK's initialize call.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.nhncloud.android.NhnCloudSdk;

/**
 * One-time set-up done when the app is activated.
 */
public final class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        NhnCloudSdk.initialize(context);
    }
}
