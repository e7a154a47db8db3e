// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (sign-in SDK, not in the build).
package com.facebook;

import android.content.Context;

/**
 * Holds the app id and client token; like the SDK, initializing without an app id fails.
 */
public final class FacebookSdk {

    private static String applicationId;
    private static String clientToken;
    private static boolean debugEnabled;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context context) {
        // The context is ignored; the SDK first reads the app id from the manifest before this
        // check.
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initializing the sdk.");
        }
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
