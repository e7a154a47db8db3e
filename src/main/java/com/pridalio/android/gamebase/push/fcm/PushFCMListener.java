/*
 * Turns incoming push messages that carry extras into one system notification. onMessageReceived
 * passes them to onNotification, which reads text, colours, icons, image, priority and sound from
 * the extras map and writes defaults back into that same map. It then copies non-empty entries
 * into the app's launch intent and sets up GamebaseNotificationBuilder. The notification is built
 * and posted on a new thread under one fixed ID, which replaces any earlier one.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhncloud.android.push.NhnCloudPushMessageReceiver;
import com.nhncloud.android.push.message.NhnCloudPushMessage;
import com.nhncloud.android.push.message.NhnCloudRemoteMessage;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushUtil;

import java.util.Map;

public class PushFCMListener extends NhnCloudPushMessageReceiver {
    private static final String TAG = "PushFCMListener";

    /**
     * Optional styling keys in the extras. When one is absent or empty, the builder keeps whatever
     * initialize() set.
     */
    private static final String KEY_TITLE_COLOR = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY = "gamebase_push_notification_priority";

    /**
     * Every message cancels and reposts this one ID, so only the latest notification is visible.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * A present but empty value gives the default without touching the map. An absent key gets the
     * default written into data, so it later reaches the intent bundle. For example, a missing
     * "title" stores the default title. Null defaults are stored too, but the bundle loop then
     * skips them as empty.
     */
    private static String getString(String key, String defaultValue, Map<String, String> data) {
        String value = data.get(key);
        if (value != null) {
            return TextUtils.isEmpty(value) ? defaultValue : value;
        }
        data.put(key, defaultValue);
        return defaultValue;
    }

    @Override
    public void onMessageReceived(Context context, NhnCloudRemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived()" + remoteMessage.toString());

        // Check if message contains a data payload.
        NhnCloudPushMessage nhnCloudPushMessage = remoteMessage.getMessage();
        // Only messages with at least one extra reach onNotification; a message with just a body
        // is logged below and shows nothing.
        if (nhnCloudPushMessage.getExtras().size() > 0) {
            Logger.d(TAG, "Message data payload: " + nhnCloudPushMessage.getExtras());
            onNotification(context, remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getMessage().getBody() != null) {
            Logger.d(TAG, "Message Notification Body: " + remoteMessage.getMessage().getBody());
        }
    }

    protected void onNotification(Context context, NhnCloudRemoteMessage remoteMessage) {
        String soundName = "default";
        final Map<String, String> data = remoteMessage.getMessage().getExtras();
        Logger.d(TAG, "onNotification : data : " + data);
        Logger.i(TAG, "FCM_TYPE");

        String message = getString("body", "", data);
        String title = getString("title", PushUtil.getDefaultTitle(context), data);
        // An empty body falls back to "content". For example, with no "body" and "content" set to
        // "Hi", the text shown is "Hi".
        String content = TextUtils.isEmpty(message) ? getString("content", "", data) : message;

        String titleColor = getString(KEY_TITLE_COLOR, null, data);
        String bodyColor = getString(KEY_BODY_COLOR, null, data);
        String bgColor = getString(KEY_BG_COLOR, null, data);
        String iconUrl = getString(KEY_ICON_URL, null, data);
        String miniIconLabel = getString(KEY_MINI_ICON_LABEL, null, data);
        String miniIconName = getString(KEY_MINI_ICON_NAME, null, data);
        String bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);
        String notificationPriority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        String soundFileName = null;
        try {
            soundFileName = getString("sound", "", data);
        } catch (Exception ignored) {
            // fall back to the default sound
        } finally {
            // An empty or missing sound rewrites data's "sound" to "default" and leaves soundName
            // as "default". A name such as "bell.mp3" becomes soundName.
            if (TextUtils.isEmpty(soundFileName)) {
                data.put("sound", "default");
            } else {
                soundName = soundFileName;
            }
            Logger.i(TAG, "sound File name : " + soundName);
        }

        Bundle bundle = new Bundle();
        try {
            for (String key : data.keySet()) {
                // Null and empty values are left out, including the null styling defaults that
                // getString stored.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
                    bundle.putString(key, data.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Unexpected exception : " + e.getMessage());
        }

        Intent mainIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // NEW_TASK allows starting from a receiver context. CLEAR_TOP with SINGLE_TOP reuses a
        // running instance instead of stacking a new one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mainIntent.putExtras(bundle);

        // Above API 30, FLAG_IMMUTABLE is added because newer Android versions require a
        // mutability flag. The activity PendingIntent goes through getNotificationServiceIntent,
        // and its result is what the builder receives.
        PendingIntent pendingIntent = getNotificationServiceIntent(context, remoteMessage,
                PendingIntent.getActivity(context, 0, mainIntent,
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)
        );

        // The intents are already built, but nothing is posted when suppression is both enabled
        // and currently active.
        if (com.pridalio.android.gamebase.base.BaseEnvironment.isPushSuppressionEnabled() && PushUtil.isNotificationSuppressed(context)) {
            return;
        }

        Logger.d(TAG, "Set NotificationManager.");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final com.pridalio.android.gamebase.base.push.GamebaseNotificationBuilder notificationBuilder = com.pridalio.android.gamebase.base.push.GamebaseNotificationBuilder.from(context);
        notificationBuilder.initialize();
        notificationBuilder.setIntents(pendingIntent, mainIntent);
        notificationBuilder.title = title;
        notificationBuilder.body = content;
        String soundNameWithoutExtension = soundName;
        try {
            // Strips the extension at the first dot: "bell.mp3" becomes "bell" and "a.b.wav"
            // becomes "a". With no dot, indexOf returns -1 and substring throws, so "default"
            // stays "default".
            int endIndex = soundName.indexOf(".");
            soundNameWithoutExtension = soundName.substring(0, endIndex);
        } catch (Exception ignored) {
            // no extension: keep the full name
        }
        notificationBuilder.sound = soundNameWithoutExtension;

        // Each style field is overridden only by a non-empty value.
        if (!TextUtils.isEmpty(titleColor)) {
            notificationBuilder.titleColor = titleColor;
        }
        if (!TextUtils.isEmpty(bodyColor)) {
            notificationBuilder.bodyColor = bodyColor;
        }
        if (!TextUtils.isEmpty(bgColor)) {
            notificationBuilder.backgroundColor = bgColor;
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            notificationBuilder.iconUrl = iconUrl;
        }
        if (!TextUtils.isEmpty(miniIconLabel)) {
            notificationBuilder.miniIconLabel = miniIconLabel;
        }
        if (!TextUtils.isEmpty(miniIconName)) {
            notificationBuilder.miniIconName = miniIconName;
        }
        if (!TextUtils.isEmpty(bigPictureUrl)) {
            notificationBuilder.bigPictureUrl = bigPictureUrl;
        }
        if (!TextUtils.isEmpty(notificationPriority)) {
            notificationBuilder.priority = notificationPriority;
        }

        // Building and posting run on a new thread, off the receiving thread. Cancelling first
        // clears the previous notification with the same ID before the new one is posted.
        new Thread(() -> {
            notificationManager.cancel(NOTIFICATION_ID);
            Logger.d(TAG, "start Notification");
            Notification notification = notificationBuilder.build();
            Logger.d(TAG, "end  Notification");
            notificationManager.notify(NOTIFICATION_ID, notification);
        }).start();
    }
}
