/*
 * Turns launching info updates into "observerLaunching" events whose JSON holds the status code
 * and message, sending one only when the code differs from the last one seen. Debug mode changes
 * are only logged.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GamebaseCore's event listener: a changed launching status becomes an "observerLaunching" event
 * for the game's event handlers.
 */
public class LifecycleListener extends LaunchingInfoListener implements DebugSettings.DebugModeListener {
    private static final String TAG = "LifecycleListener";

    /**
     * Null until the first status, so the first status always sends an event. It is not
     * synchronized; LaunchingManager calls its listeners on the main thread.
     */
    private Integer lastStatusCode;

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        LaunchingStatus status = launchingInfo.getStatus();
        // Codes 200, 200, 300 send two events; a status with the same code and a new message sends
        // nothing.
        if (status == null || Integer.valueOf(status.getCode()).equals(lastStatusCode)) {
            return;
        }
        // Recorded before the JSON is built, so a failed send is not retried on the next update
        // with the same code.
        lastStatusCode = status.getCode();
        try {
            JSONObject json = new JSONObject()
                    .put("code", status.getCode())
                    .put("message", status.getMessage());
            GamebaseEventHandlerManager.sendEvent(new GamebaseEventMessage("observerLaunching", json.toString()));
        } catch (JSONException e) {
            // The failure is only logged; no event is sent for this status.
            Logger.w(TAG, e.toString());
        }
    }

    @Override
    public void onDebugModeChanged(boolean debugMode) {
        Logger.i(TAG, "debug mode: " + debugMode);
    }
}
