// Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): the current activity and device info.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static class SystemInfoHelper {
        public static String[] getVersion() {
            Context context = Cocos2dxActivity.getContext();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return new String[] {Build.VERSION.RELEASE, info.versionName, String.valueOf(info.getLongVersionCode())};
            } catch (PackageManager.NameNotFoundException e) {
                return new String[] {Build.VERSION.RELEASE, "", "0"};
            }
        }

        public static String getDisplayMetrics() {
            DisplayMetrics dm = Cocos2dxActivity.getContext().getResources().getDisplayMetrics();
            return dm.widthPixels + "x" + dm.heightPixels + "@" + dm.density;
        }

        public static String getApplicationName() {
            Context context = Cocos2dxActivity.getContext();
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        // Apps cannot read an IMEI since Android 10.
        public static String getJarWorldIMEI() {
            return "";
        }
    }
}
