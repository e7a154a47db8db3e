package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;

import java.io.InputStream;
import java.net.URL;

/**
 * Builds the notification of a received push from its fields and the stored notification
 * options. {@link #build()} may download images, so it runs off the main thread.
 */
public final class GamebaseNotificationBuilder {
    private static final String TAG = "GamebaseNotificationBuilder";
    static final String CHANNEL_ID = "gamebase_push";

    public String title;
    public String body;
    public String sound;
    public String titleColor;
    public String bodyColor;
    public String backgroundColor;
    public String iconUrl;
    public String miniIconLabel;
    public String miniIconName;
    public String bigPictureUrl;
    public String priority;

    private final Context context;
    private GamebaseNotificationOptions options;
    private PendingIntent contentIntent;

    private GamebaseNotificationBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GamebaseNotificationBuilder from(Context context) {
        return new GamebaseNotificationBuilder(context);
    }

    /** Loads the notification options and, on API 26+, makes sure the channel exists. */
    public void initialize() {
        options = PushUtil.getNotificationOptions(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, PushUtil.getDefaultTitle(context),
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** The tap opens contentIntent, which was made from the given launch intent. */
    public void setIntents(PendingIntent contentIntent, Intent launchIntent) {
        this.contentIntent = contentIntent;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setContentTitle(colored(title, titleColor))
                .setContentText(colored(body, bodyColor))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSmallIcon(smallIcon());
        Integer background = parseColor(backgroundColor);
        if (background != null) {
            builder.setColor(background);
        }
        if (miniIconLabel != null) {
            builder.setSubText(miniIconLabel);
        }
        Bitmap icon = download(iconUrl);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        Bitmap picture = download(bigPictureUrl);
        builder.setStyle(picture != null
                ? new Notification.BigPictureStyle().bigPicture(picture)
                : new Notification.BigTextStyle().bigText(body));
        builder.setPriority(priority != null && priority.matches("-?\\d+") ? Integer.parseInt(priority) : options.getPriority());
        if (options.isSoundEnabled()) {
            int soundId = resource(sound != null && !"default".equals(sound) ? sound : options.getSoundFileName(), "raw");
            if (soundId != 0) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId));
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        if (!options.isBadgeEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        }
        return builder.build();
    }

    private int smallIcon() {
        int id = resource(miniIconName != null ? miniIconName : options.getSmallIconName(), "drawable");
        return id != 0 ? id : context.getApplicationInfo().icon;
    }

    private int resource(String name, String type) {
        return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static CharSequence colored(String text, String color) {
        Integer value = parseColor(color);
        if (text == null || value == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(value), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static Integer parseColor(String color) {
        try {
            return color == null ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "invalid color: " + color);
            return null;
        }
    }

    private static Bitmap download(String url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.w(TAG, "image download failed: " + url + " : " + e);
            return null;
        }
    }
}
