package com.pridalio.android.gamebase.event;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the game's event handlers and delivers each event to all of them on the main thread. A
 * handler that throws is logged; the others still get the event.
 */
public final class GamebaseEventHandlerManager {

    private static final String TAG = "GamebaseEventHandlerManager";
    private static final Set<GamebaseEventHandler> handlers = new CopyOnWriteArraySet<>();

    private GamebaseEventHandlerManager() {
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        handlers.remove(handler);
    }

    public static void sendEvent(final GamebaseEventMessage message) {
        Logger.d(TAG, "sendEvent: " + message);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(message);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(message));
        }
    }

    private static void deliver(GamebaseEventMessage message) {
        for (GamebaseEventHandler handler : handlers) {
            try {
                handler.onEventHandler(message);
            } catch (Exception e) {
                Logger.w(TAG, "An event handler failed: " + e);
            }
        }
    }
}
