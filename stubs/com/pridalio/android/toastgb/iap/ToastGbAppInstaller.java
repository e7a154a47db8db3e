// Stand-in for the ONE store app installer of the purchase library (com.pridalio.android.toastgb.iap,
// shipped compiled, not available): no app store is reachable, so it answers that nothing was installed.
package com.pridalio.android.toastgb.iap;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class ToastGbAppInstaller {
    private ToastGbAppInstaller() {
    }

    /** The install listener. */
    public interface InstallListener {
        /** Told the outcome. */
        void onInstallResult(@NonNull ToastGbAppInstallResult result);
    }

    public static void updateOrInstall(Activity activity, InstallListener listener) {
        listener.onInstallResult(new ToastGbAppInstallResult("The ONE store app was not installed: no app store in this build."));
    }
}
