// Stand-in for the analytics SDK's session tracking used by AppActivity: records logins and pauses.
package unnamed;

import android.content.Context;

public class UserSession {
    public static void onLogin(Context context, String userId) {
        SdkManager.record("UserSession.onLogin " + userId);
    }

    public static void onPause() {
        SdkManager.record("UserSession.onPause");
    }
}
