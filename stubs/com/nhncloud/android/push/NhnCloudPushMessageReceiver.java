// Stand-in for the maker's push receiver base class (com.nhncloud.android.push.NhnCloudPushMessageReceiver):
// the push service delivers each message as a broadcast to the receiver the app's manifest declares;
// onReceive turns the intent's extras into a push message and hands it to onMessageReceived.
package com.nhncloud.android.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nhncloud.android.push.message.NhnCloudPushMessage;
import com.nhncloud.android.push.message.NhnCloudRemoteMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class NhnCloudPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extras = new HashMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    extras.put(key, String.valueOf(value));
                }
            }
        }
        onMessageReceived(context, new NhnCloudRemoteMessage(new NhnCloudPushMessage(extras)));
    }

    public abstract void onMessageReceived(Context context, NhnCloudRemoteMessage remoteMessage);

    /** The intent a tap on the notification starts; here the given one. */
    public PendingIntent getNotificationServiceIntent(Context context, NhnCloudRemoteMessage remoteMessage, PendingIntent contentIntent) {
        return contentIntent;
    }
}
