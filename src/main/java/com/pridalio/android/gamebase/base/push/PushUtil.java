package com.pridalio.android.gamebase.base.push;

import android.content.Context;

import com.pridalio.android.gamebase.ApplicationHook;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;

/**
 * Helpers of the push display: the default title, the stored notification options and whether
 * a notification is to be held back.
 */
public final class PushUtil {
    private static final String KEY_NOTIFICATION_OPTIONS = "push_notification_options";

    private PushUtil() {
    }

    /** The app's label. */
    public static String getDefaultTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** True while the app is in the foreground and the options do not allow notifications there. */
    public static boolean isNotificationSuppressed(Context context) {
        return ApplicationHook.getInstance().isForeground() && !getNotificationOptions(context).isForegroundEnabled();
    }

    public static GamebaseNotificationOptions getNotificationOptions(Context context) {
        String json = PreferencesUtil.getString(KEY_NOTIFICATION_OPTIONS, null);
        return json == null
                ? new GamebaseNotificationOptions(false, true, true, 0, null, null)
                : ValueObject.fromJson(json, GamebaseNotificationOptions.class);
    }

    public static void setNotificationOptions(Context context, GamebaseNotificationOptions options) {
        PreferencesUtil.putString(KEY_NOTIFICATION_OPTIONS, options.toJsonString());
    }
}
