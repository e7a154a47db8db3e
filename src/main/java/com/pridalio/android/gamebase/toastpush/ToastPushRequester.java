/*
 * Puts two checks in front of calls into the push module and forwards each call unchanged when
 * both pass. Register and query calls go through check(), which reports a missing module as error
 * 1 and a missing or empty user ID as error 2, in that order. On a failed check they answer the
 * caller's callback directly and GamebaseToastPush is never reached. The notification helpers test
 * only that the module exists and need no login. Every failure is delivered synchronously on the
 * calling thread.
 */
package com.pridalio.android.gamebase.toastpush;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

/**
 * Checks a push call (module present, user logged in) and hands it to the push module.
 */
public final class ToastPushRequester {
    /**
     * Error domain shared by every error built here; codes 1 and 2 are numbered within it.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.toastpush.ToastPushRequester";

    private ToastPushRequester() {
    }

    public static void registerPush(GamebaseToastPush toastPush, Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
        // Passes null options, which reach the module as they are.
        registerPush(toastPush, activity, configuration, null, callback);
    }

    public static void registerPush(GamebaseToastPush toastPush, Activity activity, PushConfiguration configuration,
                                    GamebaseNotificationOptions options, GamebaseCallback callback) {
        // A non-null result ends the call here, so the module never sees a request from a
        // logged-out user.
        GamebaseException error = check(toastPush);
        if (error != null) {
            callback.onCallback(error);
            return;
        }
        toastPush.registerPush(activity, configuration, options, callback);
    }

    public static void queryTokenInfo(GamebaseToastPush toastPush, Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        GamebaseException error = check(toastPush);
        if (error != null) {
            // The data argument is null whenever an error is given.
            callback.onCallback(null, error);
            return;
        }
        toastPush.queryTokenInfo(callback);
    }

    public static void queryPush(GamebaseToastPush toastPush, Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        GamebaseException error = check(toastPush);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastPush.queryPush(callback);
    }

    public static GamebaseNotificationOptions getNotificationOptions(GamebaseToastPush toastPush, Context context) {
        // Needs no login, unlike the register and query calls, and gives null rather than an error
        // when there is no module.
        return toastPush == null ? null : PushUtil.getNotificationOptions(context);
    }

    public static void queryNotificationAllowed(GamebaseToastPush toastPush, Context context, GamebaseDataCallback<Boolean> callback) {
        if (toastPush == null) {
            // Reuses code 1 from check() without its appended message, and skips the user ID test.
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 1));
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Answered synchronously from the system setting; the error argument is always null on
        // this path.
        callback.onCallback(manager.areNotificationsEnabled(), null);
    }

    private static GamebaseException check(GamebaseToastPush toastPush) {
        // The module test runs first, so with no module and no user the caller sees code 1.
        if (toastPush == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "the push module is null");
        }
        String userId = Gamebase.getUserID();
        // An empty user ID counts the same as none.
        if (userId == null || userId.isEmpty()) {
            return GamebaseError.newError(DOMAIN, 2);
        }
        return null;
    }
}
