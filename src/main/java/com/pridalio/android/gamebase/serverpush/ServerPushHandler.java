/*
 * Applies one ServerPushData. A disconnect flag closes the shared web socket at once, and a logout
 * flag posts a local logout to the main thread. The callback then receives the same data.
 */
package com.pridalio.android.gamebase.serverpush;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts on one push's flags, then calls back exactly once; it never throws. disconnect closes the
 * socket; logout clears the local session only (the server already ended it); the popup goes to
 * the game with the event; there is no heartbeat to stop.
 */
public class ServerPushHandler {

    private static final String TAG = "ServerPushHandler";

    public interface ServerPushCallback {
        void onHandled(ServerPushData serverPushData);
    }

    private final ServerPushData serverPushData;

    public ServerPushHandler(@NonNull ServerPushData serverPushData) {
        this.serverPushData = serverPushData;
    }

    public void handle(@NonNull ServerPushCallback callback) {
        // Both steps share one try, so if disconnect throws, the logout step is skipped and only a
        // warning is logged.
        try {
            if (serverPushData.disconnect) {
                GamebaseWebSocketManager.getInstance().disconnect();
            }
            if (serverPushData.logout) {
                // Posted rather than called, so the logout always runs on the main looper's
                // thread, whatever thread handle runs on.
                new Handler(Looper.getMainLooper()).post(ServerPushHandler::logoutLocally);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Handling the server push failed: " + e);
        }
        // Placed outside the try, so the callback is reached whether or not the steps above
        // failed.
        callback.onHandled(serverPushData);
    }

    private static void logoutLocally() {
        try {
            Activity activity = GamebaseCore.getInstance().getActivity();
            // Without a current activity the logout is dropped and nothing is logged.
            if (activity == null) {
                return;
            }
            Map<String, Object> localOnly = new HashMap<>();
            localOnly.put("skip_expire_gamebase_token", true);
            GamebaseCore.AuthHelper.logoutWithInfo(activity, localOnly, error -> Logger.d(TAG, "Logout by server push: " + (error == null ? "done" : error.toString())));
        } catch (Exception e) {
            Logger.w(TAG, "Logout by server push failed: " + e);
        }
    }
}
