// Stand-in for the maker's SDK class com.nhncloud.android.LocalBroadcastManager (not available): an
// in-process broadcast registry; receivers whose filter matches the action hear the intent on the UI thread.
package com.nhncloud.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nhncloud.android.util.UiThreadHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(Intent intent) {
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().matchAction(intent.getAction())) {
                UiThreadHelper.runOnUiThread(() -> entry.getKey().onReceive(appContext, intent));
            }
        }
    }
}
