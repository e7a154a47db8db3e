// Stand-in for the third-party platform SDK's glue: hands the activity's PlatformResponder to the hub.
package unnamed;

import android.app.Activity;

public class SdkBridge {
    public SdkBridge(Activity activity, SystemInfoProvider info, PlatformResponder responder, String[] projectInfo) {
        SdkManager.record("SdkBridge " + String.join(",", projectInfo));
        SdkManager.getInstance().attach(responder);
    }
}
