// Stand-in for the third-party platform SDK hub behind AppActivity: records the game commands and lifecycle
// events that reach it (and what reaches SdkBridge, PlatformSdk and UserSession). A request that carries a
// Lua callback id (seq != 0) is acknowledged through the PlatformResponder that SdkBridge gave it.
package unnamed;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {
    /** What reached the SDK hub, in order, e.g. "request 0 4028 r,login,u1", "onPause", "PlatformSdk.start". */
    public static final List<String> received = new ArrayList<>();
    private static final SdkManager sInstance = new SdkManager();
    private PlatformResponder mResponder;

    public static SdkManager getInstance() {
        return sInstance;
    }

    static void record(String s) {
        System.out.println("[sdk hub] " + s);
        received.add(s);
    }

    void attach(PlatformResponder responder) {
        mResponder = responder;
    }

    public void handlePlatformRequest(int seq, int cmd, String params) {
        record("request " + seq + " " + cmd + " " + params);
        if (seq != 0 && mResponder != null) mResponder.dispatchPlatformResponse(cmd, "", seq);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onDestroy() {
        record("onDestroy");
    }

    public void onPause() {
        record("onPause");
    }

    public void onResume() {
        record("onResume");
    }

    public void onStart() {
        record("onStart");
    }
}
