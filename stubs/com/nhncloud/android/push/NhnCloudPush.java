// Stand-in for the maker's push token registration (com.nhncloud.android.push): gives this
// installation a device token, made once and kept in the app's preferences. No network.
package com.nhncloud.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class NhnCloudPush {
    private static final String PREFS = "nhncloud_push";
    private static final String KEY_TOKEN = "token";

    private NhnCloudPush() {
    }

    public static synchronized String registerToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
