/*
 * Receives server-push data, tells listeners at once, and turns each push into an app event plus
 * ServerPushEvent callbacks on the main thread. receiveServerPush parses the data into a handler.
 * In the foreground the handler runs right away with dispatchCallback, and otherwise it waits in
 * pendingServerPushHandlers until ForegroundState.onForeground drains it. dispatchCallback posts
 * to the main looper, where handleServerPush sends the event and then calls every registered
 * ServerPushEvent. Foreground tracking only changes if the listener from getForegroundState is
 * given to a lifecycle source.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.lifecycle.LifecycleListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler.ServerPushCallback;
import com.pridalio.android.gamebase.serverpush.ServerPushParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

final class ServerPushEventManager {

    private static final String TAG = "GamebaseServerPushEventManager";
    private static final String EVENT_NAME_PREFIX = "serverPush";

    /**
     * Listeners hear about every push synchronously on arrival, while serverPushEvents are called
     * later on the main thread, and only once the push has been handled.
     */
    private CopyOnWriteArraySet<ServerPushListener> listeners = new CopyOnWriteArraySet<>();
    private Set<ServerPushEvent> serverPushEvents = new CopyOnWriteArraySet<>();
    public ServerPushParser serverPushParser = new ServerPushParser();
    /**
     * It starts as foreground, so pushes that arrive before any lifecycle callback are handled
     * immediately.
     */
    private ForegroundState foregroundState = new ForegroundState();
    /**
     * Guarded by foregroundState's monitor: it is appended under that lock in receiveServerPush
     * and drained inside the synchronized onForeground.
     */
    private List<ServerPushHandler> pendingServerPushHandlers = new ArrayList<>();

    private ServerPushCallback dispatchCallback =
            serverPushData -> dispatchOnMainThread(serverPushData);

    private GamebaseInternalReport internalReport;

    private ServerPushEventManager() {

    }

    void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    public static ServerPushEventManager getInstance() {
        return ServerPushManagerHolder.instance;
    }

    /**
     * Listeners are notified before the foreground check, so they hear about each push even while
     * the app is in the background.
     */
    public void receiveServerPush(final ServerPushData serverPushData) {
        ServerPushHandler serverPushHandler = serverPushParser.parse(serverPushData);
        notifyListeners(serverPushData);
        // Checked and queued under the state's lock, so an onForeground in between cannot drain
        // the queue before this handler is in it.
        synchronized (foregroundState) {
            if (foregroundState.isForeground()) {
                serverPushHandler.handle(dispatchCallback);
            } else {
                Logger.d(TAG, "Application is on background. " +
                        "ServerPushEvent will be resolved when the application reveals on foreground");
                pendingServerPushHandlers.add(serverPushHandler);
            }
        }
    }

    public void addListener(final ServerPushListener serverPushListener) {
        listeners.add(serverPushListener);
    }

    public void removeListener(final ServerPushListener serverPushListener) {
        listeners.remove(serverPushListener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void addServerPushEvent(final ServerPushEvent serverPushEvent) {
        if (serverPushEvent == null) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        boolean isAdded = serverPushEvents.add(serverPushEvent);
        if (isAdded == false) {
            Logger.w(TAG, "Adding ServerPushEvent failed. Gamebase already have a same event.");
            return;
        }
    }

    public void removeServerPushEvent(final ServerPushEvent serverPushEvent) {
        if (serverPushEvent == null) {
            Logger.w(TAG, "The server push event can not be null.");
            return;
        }

        boolean isRemoved = serverPushEvents.remove(serverPushEvent);
        if (isRemoved == false) {
            Logger.w(TAG, "Removing ServerPushEvent failed. Gamebase does not have the event(" + serverPushEvent.toString() + ").");
            return;
        }
    }

    public void clearServerPushEvents() {
        serverPushEvents.clear();
    }

    /**
     * Each event's exception is caught and logged, so later events still receive the message.
     */
    public void dispatchServerPushEvent(final ServerPushEventMessage serverPushEventMessage) {
        for (ServerPushEvent serverPushEvent : serverPushEvents) {
            try {
                serverPushEvent.onReceive(serverPushEventMessage);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    public LifecycleListener getForegroundState() {
        return foregroundState;
    }

    /**
     * Posting to the main looper means handleServerPush, and so every ServerPushEvent callback,
     * runs on the UI thread.
     */
    private void dispatchOnMainThread(final ServerPushData serverPushData) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> handleServerPush(serverPushData));
    }

    /**
     * The event name is the prefix joined with the capitalized type, and its payload is a JSON
     * object with optional extras and popup keys. A part that fails to convert is left out, and
     * the event is still sent.
     */
    private void handleServerPush(final ServerPushData serverPushData) {
        String event = EVENT_NAME_PREFIX + StringUtil.capitalize(serverPushData.type);
        JSONObject extras = new JSONObject();

        if (serverPushData.data != null) {
            try {
                extras.put("extras", serverPushData.data);
            } catch (Exception e) {
                // Ignore json exception
            }
        }

        if (serverPushData.popupMap != null) {
            try {
                JSONObject popupJObj = JsonUtil.toJSONObject(serverPushData.popupMap);
                extras.put("popup", popupJObj);
            } catch (Exception e) {
                // Ignore json exception
            }
        }

        GamebaseEventMessage eventMessage = new GamebaseEventMessage(event, extras.toString());
        GamebaseEventHandlerManager.sendEvent(eventMessage);

        // Events receive only the type and data, and the popup map is not included.
        ServerPushEventMessage serverPushEventMessage = new ServerPushEventMessage(serverPushData.type, serverPushData.data);
        dispatchServerPushEvent(serverPushEventMessage);
    }

    private void notifyListeners(final ServerPushData serverPushData) {
        for (ServerPushListener listener : listeners) {
            listener.onServerPushReceived(serverPushData);
        }
    }

    /**
     * Runs in arrival order. Each handler is removed before it runs, so a handler that throws is
     * not retried on the next onForeground.
     */
    private void resumePendingHandlers() {
        Iterator<ServerPushHandler> iter = pendingServerPushHandlers.iterator();

        while (iter.hasNext()) {
            ServerPushHandler handler = iter.next();
            iter.remove();

            handler.handle(dispatchCallback);
        }
    }

    private class ForegroundState implements LifecycleListener {
        /**
         * isForeground is not synchronized, but receiveServerPush calls it while holding this
         * object's lock.
         */
        private boolean foreground = true;

        @Override
        public synchronized void onForeground() {
            foreground = true;

            resumePendingHandlers();
        }

        @Override
        public synchronized void onBackground() {
            foreground = false;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    private static class ServerPushManagerHolder {
        private static final ServerPushEventManager instance = new ServerPushEventManager();
    }
}
