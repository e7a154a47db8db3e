// Stand-in for the third-party platform sign-in SDK: no network. start() signs in as a user would, with this
// install's own account id, and answers through the listener it was given.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class PlatformSdk {
    public interface Listener {
        /** code 0: data is "uid|token"; otherwise data is the reason. */
        void onResult(int code, String data);
    }

    private static Context sContext;
    private static Listener sListener;

    public static void initialize(Context context) {
        SdkManager.record("PlatformSdk.initialize");
        sContext = context.getApplicationContext();
    }

    public static void handleIntent(Context context, Intent intent) {
        SdkManager.record("PlatformSdk.handleIntent " + intent.getAction());
    }

    public static void setListener(Context context, Listener listener) {
        SdkManager.record("PlatformSdk.setListener");
        sListener = listener;
    }

    public static void start(Activity activity, String appId, Bundle extras) {
        SdkManager.record("PlatformSdk.start");
        if (sListener == null) return;
        if (sContext == null) {
            sListener.onResult(-1, "not initialized");
            return;
        }
        SharedPreferences prefs = sContext.getSharedPreferences("platform_sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        sListener.onResult(0, uid + "|" + UUID.randomUUID());
    }
}
